/*
 * Shows a titled horizontal row of up to five achievements, with a "more" control, as one row of a
 * parent list. The inner adapter is built once per holder and reused. Each bind looks the views up
 * again, replaces the adapter's items and reattaches the layout manager and adapter. Clicks on an
 * achievement and on "more" are passed to the OnAchievementClickListener given to the constructor.
 */
package com.syretra.ou7.screen.profile.main.adapter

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
    var onAchievementClickListener: OnAchievementClickListener
) :
    BaseViewHolder<List<*>>(itemView) {

    private var titleTextView: TextView? = null
    private var list: RecyclerView? = null
    private var moreTextView: TextView? = null
    private var dataAdapter: BaseAdapter<UserProfileAchievement, UserProfileAchievementViewHolder>? =
        null

    /**
     * Built once, so every later bind only swaps its items. The reported position is an index into
     * the shown slice. Because the slice is always the first five items, that index is also valid
     * in the full list.
     */
    init {
        dataAdapter =
            BaseAdapter(
                R.layout.item_user_achieved,
                { UserProfileAchievementViewHolder(it) },
                object : OnItemClickListener {
                    override fun onClick(position: Int) {
                        this@OtherUserAchievedViewHolder.onAchievementClickListener.onItemClick(position)
                    }
                })
    }

    fun bind(title: String, listData: List<UserProfileAchievement>) {

        titleTextView = itemView.findViewById(R.id.data)
        titleTextView?.let {
            it.text = title
            // An empty list hides the title, so the row takes up no space beyond the empty inner
            // list.
            it.visibility = if (listData.isNotEmpty()) View.VISIBLE else View.GONE
        }

        moreTextView = itemView.findViewById(R.id.more)
        moreTextView?.let {
            // The control appears only when items are cut off. For example, six items show it and
            // exactly five hide it.
            it.visibility = if (listData.size > 5) View.VISIBLE else View.GONE
            it.setOnClickListener {
                onAchievementClickListener.onMoreClick()
            }
        }

        // Change animations are turned off, so replacing the items on a rebind does not cross-fade
        // the existing cells.
        list = itemView.findViewById(R.id.list_data)
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // slice(0..4) keeps indices 0 through 4. For example, eight items become the first five.
        // Either branch hands the adapter a new list, not the caller's one.
        val newList = if (listData.size > 5) listData.slice(0..4).toMutableList() else listData.toMutableList()

        dataAdapter?.itemList = newList

        list?.let {
            // A new horizontal layout manager is created on every bind, because the holder may be
            // reused for another bind.
            it.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            it.adapter = dataAdapter
            // Keeps this inner list out of nested scrolling, so the parent list handles vertical
            // scrolling.
            it.isNestedScrollingEnabled = false
            it.setHasFixedSize(true)
        }
    }
}
