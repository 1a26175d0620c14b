/*
 * Adapter for the filter item list: it inflates one row per item and forwards a tap on a row to
 * the given OnItemClickListener as that row's position.
 */
package com.syretra.ou7.screen.training.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.FilterItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingFilterAdapter(
    var onClickListener: OnItemClickListener
) : BaseRecyclerAdapter<FilterItem, TrainingFilterViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TrainingFilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_training_filter,
            parent,
            false
        )
        val vh = TrainingFilterViewHolder(view)
        // The listener is set once per holder and reads adapterPosition at tap time, so it reports
        // the current position; taps that report NO_POSITION are dropped.
        view.setOnClickListener {
            val adapterPosition = vh.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onClickListener.onClick(adapterPosition)
            }
        }
        return vh
    }
}
