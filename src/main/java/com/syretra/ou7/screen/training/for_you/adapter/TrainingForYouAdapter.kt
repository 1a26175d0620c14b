/*
 * Shows a mixed list of level headings, a progress row and program rows, using the layout resource
 * id itself as the view type. getItemViewType chooses the layout from each item's id, and
 * onCreateViewHolder inflates it. A title holder is created only for the heading layout. Every
 * other row gets a clickable TrainingForYouViewHolder.
 */
package com.syretra.ou7.screen.training.for_you.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingForYouAdapter(
    var onClickListener: OnItemClickListener
) : BaseRecyclerAdapter<TrainingListItem, BaseViewHolder<TrainingListItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TrainingListItem> {
        return if (viewType != R.layout.item_title_for_you_program) {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            val holder = TrainingForYouViewHolder<TrainingListItem>(view)
            view.setOnClickListener {
                // The position is read when the click happens, because the holder may have been
                // rebound. It is NO_POSITION while the item is being removed or the layout is
                // pending.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onClickListener.onClick(pos)
                }
            }
            holder
        } else {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            TrainingForYouTitleViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<TrainingListItem>, position: Int) {
        holder.bind(itemList[position], position)
    }

    /**
     * A null id selects the heading layout and -1 selects the progress layout. Any other id is
     * shown as a program row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]

        return when (item.id) {
            null -> R.layout.item_title_for_you_program
            -1 -> R.layout.item_progress
            else -> R.layout.item_training_for_you
        }
    }
}
