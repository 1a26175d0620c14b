/*
 * Shows a list of marathons inside one row of an outer list, using a nested vertical RecyclerView.
 * The holder builds one BaseAdapter when it is constructed, and that adapter makes an
 * ActivityMarathonViewHolder for each marathon, passing on both click listeners. Each bind looks
 * up the views, hides the date label, gives the new list to the same adapter, clears the list's
 * margins and padding, then attaches the layout manager and adapter and scrolls to index 3.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ActivityMarathon
import com.syretra.ou7.screen.activity.adapter.listeners.OnMarathonClickListener
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener

class ActivityMarathonsListViewHolder(
    itemView: View,
    val onMarathonClickListener: OnMarathonClickListener,
    var onCurrentDayClickListener: MarathonCurrentDayClickListener?
) : BaseViewHolder<List<*>>(itemView) {

    /**
     * Built once for each holder and reused across binds, so rebinding replaces its itemList
     * instead of creating a new adapter.
     */
    private var dataAdapter: BaseAdapter<ActivityMarathon, ActivityMarathonViewHolder>? =
        BaseAdapter(
            R.layout.item_activity_challenge,
            { view -> ActivityMarathonViewHolder(view, onMarathonClickListener, onCurrentDayClickListener) }
        )

    /**
     * Both views are looked up again on every bind, not cached once.
     */
    private var list: RecyclerView? = null
    private var dateText: TextView? = null

    fun bind(listData: List<ActivityMarathon>) {

        dateText = itemView.findViewById(R.id.data)
        dateText?.visibility = View.GONE

        this.list = itemView.findViewById(R.id.list_data)
        (this.list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // The list is set before the adapter is attached to the RecyclerView further down.
        dataAdapter?.itemList = listData

        (this.list?.layoutParams as ViewGroup.MarginLayoutParams)
            .setMargins(
                0
                , 0
                , 0
                , 0
            )
        this.list?.setPadding(
            0
            , 0
            , 0
            , 0
        )

        this.list?.apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            adapter = dataAdapter
            // Turning off nested scrolling stops the inner list from scrolling on its own inside
            // the outer scrolling list.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            // Index 3 is fixed and does not depend on the size of listData.
            this@ActivityMarathonsListViewHolder.list?.scrollToPosition(3)
        }

    }
}
