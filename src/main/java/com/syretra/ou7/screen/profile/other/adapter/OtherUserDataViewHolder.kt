/*
 * Shows a titled horizontal strip of activity data without trimming, item clicks or a "more"
 * label. bind sets the title, finds the nested RecyclerView and gives the holder's single adapter
 * every UserActivityData entry. The title stays visible even when the list is empty.
 */
package com.syretra.ou7.screen.profile.other.adapter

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

class OtherUserDataViewHolder(itemView: View) : BaseViewHolder<List<*>?>(itemView) {
    private var list: RecyclerView? = null
    private var titleTextView: TextView? = null
    private val dataAdapter: BaseAdapter<UserActivityData, OtherUserProfileDataViewHolder> =
        BaseAdapter(
            R.layout.item_activity_data,
            { view -> OtherUserProfileDataViewHolder(view) })

    fun bind(title: String, listData: List<UserActivityData>) {
        titleTextView = itemView.findViewById(R.id.data)
        titleTextView?.text = title
        list = itemView.findViewById(R.id.list_data)
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // adapter.
        dataAdapter.itemList = listData.toMutableList()

        list?.apply {
            layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

    }
}
