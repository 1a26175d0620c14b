/*
 * Shows a titled horizontal strip of a user's achievements inside a profile list. Each bind call
 * looks up the title, the "more" label and the nested RecyclerView again, and hides the title when
 * there are no achievements. It then gives at most five items to the holder's single adapter. Taps
 * on an item go from the adapter's OnItemClickListener to onAchievementClickListener.onItemClick,
 * and taps on the "more" label go to onMoreClick.
 */
package com.syretra.ou7.screen.profile.other.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.other.adapter.holders.UserProfileAchievementViewHolder
import com.syretra.ou7.screen.profile.other.listeners.OnAchievementClickListener
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class OtherUserAchievedViewHolder(
    itemView: View,
    var onAchievementClickListener: OnAchievementClickListener,
) : BaseViewHolder<List<*>?>(itemView) {
    private var list: RecyclerView? = null
    private var titleTextView: TextView? = null
    private var moreTextView: TextView? = null
    /**
     * Built once per holder, so each rebind only swaps itemList instead of creating a new adapter.
     */
    private val dataAdapter: BaseAdapter<UserProfileAchievement, UserProfileAchievementViewHolder> =
        BaseAdapter(
            R.layout.item_user_achieved,
            { view -> UserProfileAchievementViewHolder(view) },
            object : OnItemClickListener {
                override fun onClick(position: Int) {
                    // The position is an index into the trimmed list of at most five items, which
                    // matches the same index in the full list.
                    this@OtherUserAchievedViewHolder.onAchievementClickListener.onItemClick(position)
                }
            })

    fun bind(title: String, listData: List<UserProfileAchievement>) {
        titleTextView = itemView.findViewById(R.id.data)
        titleTextView?.text = title
        titleTextView?.visibility =
            if (listData.isNotEmpty()) View.VISIBLE else View.GONE
        moreTextView = itemView.findViewById(R.id.more)
        // The label shows only above five items: six items show it, exactly five hide it.
        moreTextView?.visibility =
            if (listData.size > 5) View.VISIBLE else View.GONE
        moreTextView?.setOnClickListener {
            onAchievementClickListener.onMoreClick()
        }
        // View fields are looked up again on every bind, so they stay nullable and are only used
        // through ?. calls.
        list = itemView.findViewById(R.id.list_data)
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Only the first five achievements are shown; the rest are reached via "more"
        val listDataNew = if (listData.size > 5) listData.slice(0..4).toMutableList() else  listData.toMutableList()
        dataAdapter.itemList = listDataNew

        list?.apply {
            // The layout manager, adapter and scroll settings are set again on every bind, which
            // keeps the strip horizontal and not reversed.
            layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
    }
}
