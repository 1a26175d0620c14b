/*
 * Shows the news section as one row that holds a nested vertical list of NewsItem entries. The
 * inner adapter is built once per holder in init. bind looks up the views, hides the whole section
 * for an empty list and hands the data to that adapter. Taps in the inner list are forwarded as
 * positions to onNewsClickListener.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syretra.ou7.R
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.activity.adapter.listeners.OnNewsClickListener
import com.syretra.ou7.screen.activity.adapter.viewholder.ActivityNewsViewHolder
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ActivityNewsListViewHolder(itemView: View, var onNewsClickListener: OnNewsClickListener): BaseViewHolder<List<*>>(itemView) {
    private var root: ConstraintLayout? = null
    private var title: TextView? = null
    private var list: RecyclerView? = null

    private var dataAdapter: BaseAdapter<NewsItem, ActivityNewsViewHolder>? = null

    init {
        dataAdapter = BaseAdapter<NewsItem, ActivityNewsViewHolder>(
            R.layout.item_activity_news,
            { view -> ActivityNewsViewHolder(view)},
            object : OnItemClickListener {
                // position is the index within the news list, not within the outer list that hosts
                // this holder.
                override fun onClick(position: Int) {
                    this@ActivityNewsListViewHolder.onNewsClickListener.onNewsClick(position)
                }
            }
        )
    }

    fun bind(listData: List<NewsItem>) {
        root = itemView.findViewById(R.id.root)
        // Root, title and list are hidden together when there are no items, so an empty section
        // takes no space.
        root?.visibility = if(listData.isEmpty()){
            View.GONE
        } else {
            View.VISIBLE
        }

        title = itemView.findViewById(R.id.title)
        title?.text = itemView.resources.getString(R.string.news)
        title?.visibility = if(listData.isEmpty()){
            View.GONE
        } else {
            View.VISIBLE
        }

        list = itemView.findViewById(R.id.list_view)
        list?.visibility = if(listData.isEmpty()){
            View.GONE
        } else {
            View.VISIBLE
        }
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        dataAdapter?.itemList = listData
        list?.apply {
            layoutManager = LinearLayoutManager(itemView.context)
            adapter = dataAdapter
            // Keeps the inner list from scrolling on its own inside the outer scrolling list.
            isNestedScrollingEnabled = false

            setHasFixedSize(true)
        }
    }
}
