/*
 * Binds MarathonItems to view holders, using a layout resource id as the view type. Items with id
 * -1 inflate item_progress and all others inflate item_challenge_history, both held by
 * MarathonHistoryViewHolder. Clicks are forwarded to the listener by adapter position.
 */
package com.syretra.ou7.screen.profile.history.maraphone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MarathonHistoryAdapter(var onClickListener: OnItemClickListener) :
    BaseRecyclerAdapter<MarathonItems, BaseViewHolder<MarathonItems>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MarathonItems> {
        // viewType is the layout id returned by getItemViewType, so it is inflated directly.
        val view: View =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = MarathonHistoryViewHolder(view)

        view.setOnClickListener {
            // The position is read at click time, so it reflects inserts made after binding.
            // NO_POSITION, reported while a layout change is pending, is skipped.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onClickListener.onClick(position)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<MarathonItems>, position: Int) {
        holder.bind(itemList[position], position)
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].id) {
            -1 -> R.layout.item_progress
            else -> R.layout.item_challenge_history
        }
    }
}
