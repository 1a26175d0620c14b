/*
 * Shows a titled horizontal row of every activity item, as one row of a parent list. The inner
 * adapter is created along with the holder and reused. Each bind looks up the views, replaces the
 * items and reattaches the layout manager. There is no size cap, no "more" control and no click
 * listener.
 */
package com.syretra.ou7.screen.profile.main.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.other.adapter.holders.OtherUserProfileDataViewHolder

class OtherUserDataViewHolder(itemView: View) : BaseViewHolder<List<*>>(itemView) {

    private var titleTextView: TextView? = null
    private var list: RecyclerView? = null
    private var dataAdapter =
        BaseAdapter<UserActivityData, OtherUserProfileDataViewHolder>(
            R.layout.item_activity_data,
            { OtherUserProfileDataViewHolder(it) })

    fun bind(title: String, listData: List<UserActivityData>) {

        titleTextView = itemView.findViewById(R.id.data)
        // The title stays visible even when the list is empty, unlike in the achievements row.
        titleTextView?.text = title

        list = itemView.findViewById(R.id.list_data)
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // The whole list is shown, with no cap on its length.
        dataAdapter.itemList = listData.toMutableList()

        list?.let {
            it.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            it.adapter = dataAdapter
            it.isNestedScrollingEnabled = false
            it.setHasFixedSize(true)
        }
    }
}
