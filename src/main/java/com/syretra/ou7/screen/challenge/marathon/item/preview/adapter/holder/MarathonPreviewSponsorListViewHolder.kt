/*
 * Shows a titled, horizontal strip of sponsors inside the marathon preview list. The init block
 * builds one inner sponsor adapter per holder, and every click on a sponsor is sent on to the
 * outer click listener. On each call, bind looks up its views, attaches that same adapter with a
 * horizontal layout, gives it the new sponsor list and hides the title when there are no sponsors.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonSponsorV2
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSponsorClickListener
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MarathonPreviewSponsorListViewHolder(itemView: View, onItemClickListener: MarathonSponsorClickListener) :
        BaseViewHolder<Any>(itemView) {

  private var list: RecyclerView? = null
  private var title: TextView? = null
  private var adapterSponsor: BaseAdapter<MarathonSponsorV2, MarathonPreviewSponsorViewHolder>? = null

  /**
   * The init block creates the adapter once, so rebinding this holder reuses it. Each click passes
   * on the position that the inner adapter reports, not this row's position in the outer list.
   */
  init {
    adapterSponsor = BaseAdapter(R.layout.item_marathon_sponsor,
        { MarathonPreviewSponsorViewHolder(it) }, object : OnItemClickListener { override fun onClick(position: Int) {
      onItemClickListener.onSponsorItemClick(position)
    } })
  }

  fun bind(listSponsor: List<MarathonSponsorV2>) {
    list = itemView.findViewById(R.id.list_data)
    if (list != null) {
      // A new layout manager is set on every bind.
      list?.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
      list?.adapter = adapterSponsor
      list?.isNestedScrollingEnabled = false
      list?.setHasFixedSize(true)
    }
    adapterSponsor?.itemList = listSponsor

    title = itemView.findViewById(R.id.data)
    title?.text = itemView.resources.getString(R.string.sponsors)
    // Only the title is hidden for an empty list; the RecyclerView itself keeps its visibility.
    title?.visibility = if (listSponsor.isEmpty()) View.GONE else View.VISIBLE
  }
}
