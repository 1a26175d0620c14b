/*
 * Binds history items to rows. The layout resource id itself is used as the view type, so
 * onCreateViewHolder can inflate it directly. Every row gets a TrainingHistoryViewHolder and
 * passes taps to the listener by adapter position.
 */
package com.syretra.ou7.screen.profile.history.training

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingHistoryAdapter(var onClickListener: OnItemClickListener) :
    BaseRecyclerAdapter<HistoryTrainingItem, BaseViewHolder<HistoryTrainingItem>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<HistoryTrainingItem> {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(viewType, parent, false)
        val holder = TrainingHistoryViewHolder(view)
        view.setOnClickListener { v ->
            val position: Int = holder.adapterPosition

            // Taps on a holder that was removed or not yet laid out report NO_POSITION and are
            // ignored.
            if (position != RecyclerView.NO_POSITION) {
                onClickListener.onClick(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<HistoryTrainingItem>, position: Int) {
        holder.bind(itemList[position], position)
    }

    /**
     * A date of -1L marks the loading row, any other date marks a title row, and a null date marks
     * a training row. For example, a date of 0L gives a title row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when {
            (item.date ?: 0L) == -1L -> R.layout.item_progress
            item.date != null -> R.layout.item_training_history_tittle
            else -> R.layout.item_training_history
        }
    }
}
