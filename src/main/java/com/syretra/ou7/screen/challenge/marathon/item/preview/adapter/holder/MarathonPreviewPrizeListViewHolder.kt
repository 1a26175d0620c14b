/*
 * Shows a marathon's prize fund as a titled nested RecyclerView and picks one of two child
 * adapters by a version number. Both child adapters are built once per holder in init and get the
 * same click listener, so every nested prize card reports clicks to that one listener. Each call
 * to bind(version, list) looks up the views, fills the chosen adapter, gives the list a fresh
 * layout manager and adapter, and then sets the prize-fund title. The method has no override
 * modifier, so the owning adapter must call this overload directly.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonPrizeV2
import com.syretra.ou7.models.challenge.MarathonPrizeV2Details
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener

class MarathonPreviewPrizeListViewHolder(
    itemView: View,
    val onItemClickListener: MarathonPrizeClickListener,
) : BaseViewHolder<Any>(itemView) {
    private var list: RecyclerView? = null
    private var title: TextView? = null
    private var adapterPrize: BaseAdapter<MarathonPrizeV2, MarathonPreviewPrizeViewHolder>? = null
    private var adapterPrizeV2: BaseAdapter<MarathonPrizeV2Details, MarathonPreviewPrizesV2ViewHolder>? = null

    /**
     * Built once per holder, so rebinding a recycled row reuses both adapters. Each one inflates
     * its own item layout and builds child holders through the factory lambda.
     */
    init {
        adapterPrize = BaseAdapter(
            R.layout.item_marathon_prize,
            { view -> MarathonPreviewPrizeViewHolder(view, onItemClickListener) },
        )
        adapterPrizeV2 = BaseAdapter(
            R.layout.item_marathon_prizes_v2,
            { view -> MarathonPreviewPrizesV2ViewHolder(view, onItemClickListener) },
        )
    }

    /**
     * A null version, or any value other than 1, takes the vertical tier list.
     */
    fun bind(version: Int?, listPrize: List<MarathonPrizeV2Details>) {
        list = itemView.findViewById(R.id.list_data)
        when (version) {
            // Version 1 shows only the first prize of each tier in a horizontal row
            1 -> {
                list?.apply {
                    // Takes the first prize of each tier and drops tiers with no items. For
                    // example, tiers [A, B], [], [C] give the row [A, C].
                    adapterPrize?.itemList = listPrize.mapNotNull { it.items.firstOrNull() } as MutableList<MarathonPrizeV2>
                    layoutManager = LinearLayoutManager(
                        itemView.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    adapter = adapterPrize
                }
            }
            else -> {
                list?.apply {
                    // Tiers are passed through unchanged, and each tier becomes one
                    // MarathonPreviewPrizesV2ViewHolder row with its own nested list.
                    adapterPrizeV2?.itemList = listPrize
                    layoutManager = LinearLayoutManager(
                        itemView.context,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                    adapter = adapterPrizeV2
                }
            }
        }
        // Turning off nested scrolling keeps this inner list from scrolling on its own inside the
        // scrolling parent.
        list?.apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
        title = itemView.findViewById(R.id.data)
        title?.text = itemView.resources.getString(R.string.prize_fund)
        // The title is hidden only for an empty list. The list itself is still bound, with an
        // empty adapter.
        title?.visibility = if (listPrize.isEmpty()) View.GONE else View.VISIBLE
    }
}
