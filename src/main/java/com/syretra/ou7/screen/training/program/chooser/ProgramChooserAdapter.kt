/*
 * Binds the grouped training list to two kinds of row: level headers and selectable trainings.
 * getItemViewType picks the kind for each item, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder hands each item to its holder's bind. Only training rows
 * forward clicks, from both the whole row and its select button, to the listener as an adapter
 * position.
 */
package com.syretra.ou7.screen.training.program.chooser

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ProgramChooserAdapter(var onClickListener: OnItemClickListener) :
    BaseRecyclerAdapter<TrainingListItem, BaseViewHolder<TrainingListItem>>() {
    /**
     * View type codes returned by getItemViewType; any value other than title builds a training
     * row.
     */
    var title = 0
    var training = 1
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<TrainingListItem> {
        return if (viewType == title) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_title_program_chooser, parent, false)
            ProgramChooserTitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_program_chooser, parent, false)
            val vh = ProgramChooserViewHolder(view)
            view.setOnClickListener {
                // The position is read when the click happens, not when the holder is created, and
                // NO_POSITION (a row being removed or not yet laid out) is ignored.
                vh.adapterPosition.let { position->
                    if (position != RecyclerView.NO_POSITION) onClickListener.onClick(position)
                }
            }
            view.findViewById<Button>(R.id.select).setOnClickListener {
                vh.adapterPosition.let { position->
                    if (position != RecyclerView.NO_POSITION) onClickListener.onClick(position)
                }
            }
            vh
        }
    }

    // Items without an id are level headers
    override fun getItemViewType(position: Int): Int {
        return if (itemList[position].id == null) title else training
    }

    override fun onBindViewHolder(holder: BaseViewHolder<TrainingListItem>, position: Int) {
        holder.bind(itemList[position], position)
    }
}
