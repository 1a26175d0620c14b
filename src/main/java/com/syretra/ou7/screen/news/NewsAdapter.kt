/*
 * Shows news items in a RecyclerView and reports row taps to the listener as adapter positions.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly, and it
 * wraps every row, the loading placeholder included, in a NewsViewHolder.
 */
package com.syretra.ou7.screen.news

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class NewsAdapter(var onClickListener: OnItemClickListener) : BaseRecyclerAdapter<NewsItem, BaseViewHolder<NewsItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsItem> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = NewsViewHolder(view)
        view.setOnClickListener {
            // adapterPosition is NO_POSITION while a row is being removed or rebound, so taps
            // landing in that window are dropped instead of being reported with an invalid index.
            holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { pos->
                onClickListener.onClick(pos)
            }
        }
        return holder
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<NewsItem>) {
        // When isNotDeviceUpToDate() returns true, detached rows are unbound; the cast holds
        // because onCreateViewHolder only creates NewsViewHolder instances.
        if (isNotDeviceUpToDate()) {
            (holder as NewsViewHolder).unbind()
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<NewsItem>, position: Int) {
        holder.bind(itemList[position], position)
    }

    // An item with id -1 is the loading placeholder
    override fun getItemViewType(position: Int): Int {
        return if (itemList[position].id == -1) {
            R.layout.item_progress
        } else {
            R.layout.item_news_list
        }
    }
}
