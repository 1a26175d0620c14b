/*
 * Renders one prize tier: a score-range heading above a nested list of that tier's prizes. The
 * child adapter is created once in init. Its factory lambda captures the constructor's click
 * listener, which is not kept as a property. Each bind looks up the views, gives the adapter the
 * tier's items and picks one of two heading templates depending on whether the tier has an upper
 * bound.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonPrizeV2
import com.syretra.ou7.models.challenge.MarathonPrizeV2Details
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class MarathonPreviewPrizesV2ViewHolder(
    itemView: View,
    onItemClickListener: MarathonPrizeClickListener,
) : BaseViewHolder<MarathonPrizeV2Details>(itemView) {
    private var interval: TextView? = null
    private var list: RecyclerView? = null
    private var adapterPrize: BaseAdapter<MarathonPrizeV2, MarathonPreviewPrizeV2ViewHolder>? = null

    init {
        adapterPrize = BaseAdapter(
            R.layout.item_marathon_prize_v2,
            { view -> MarathonPreviewPrizeV2ViewHolder(view, onItemClickListener) },
        )
    }

    override fun bind(prizes: MarathonPrizeV2Details, position: Int) {
        list = itemView.findViewById(R.id.list_data)
        interval = itemView.findViewById(R.id.interval_between_prize_scores)

        list?.apply {
            // Unlike the outer list holder, this method assigns no layout manager, only the
            // adapter.
            adapterPrize?.itemList = prizes.items as MutableList<MarathonPrizeV2>
            adapter = adapterPrize
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        // A null or zero max is treated as an open upper bound. For example, min 1000 with max
        // 5000 fills the two-value template with "1 000" and "5 000", while min 1000 with max 0 or
        // null uses the one-value template with "1 000". A null min shows as 0.
        if ((prizes.max ?: 0) != 0) {
            interval?.apply {
                text = String.format(
                    itemView.context.getString(R.string.prizes_list_from_s_till_s),
                    (prizes.min ?: 0).styleNumber(),
                    (prizes.max ?: 0).styleNumber()
                )
            }
        } else {
            interval?.apply {
                text = String.format(
                    itemView.context.getString(R.string.prizes_list_from_s_till_infinity),
                    (prizes.min ?: 0).styleNumber()
                )
            }
        }
    }
    /**
     * Builds a formatter on each call from default-locale symbols, with the grouping separator
     * changed to a space, groups of three digits and no fraction digits. For example, 1234567
     * becomes "1 234 567".
     */
    private fun Int.styleNumber(): String {
        val symbol = DecimalFormatSymbols()
        symbol.setGroupingSeparator(' ')
        val formatter = DecimalFormat()
        formatter.decimalFormatSymbols = symbol
        formatter.groupingSize = 3
        formatter.maximumFractionDigits = 0
        return formatter.format(this)
    }
}
