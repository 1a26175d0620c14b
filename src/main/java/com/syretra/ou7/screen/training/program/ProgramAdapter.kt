/*
 * Shows a list of program trainings in a RecyclerView, picking one of two row layouts by whether
 * an item has a date. Undated items become progress rows held by ProgramTitleViewHolder, and dated
 * items become clickable program rows held by ProgramViewHolder. A click reports the row's index
 * in itemList to onClickListener. Callers that replace itemList must notify the adapter
 * themselves.
 */
package com.syretra.ou7.screen.training.program

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ProgramAdapter(
    var onClickListener: OnItemClickListener
): RecyclerView.Adapter<BaseViewHolder<CustomProgramTraining>>() {

    var itemList = listOf<CustomProgramTraining>()

    override fun getItemCount() = itemList.size

    /**
     * The view type is the layout resource id itself, so onCreateViewHolder can inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int) = if (itemList[position].date == null) R.layout.item_progress else R.layout.item_custom_program

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CustomProgramTraining> = when(viewType) {
        R.layout.item_custom_program -> {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            val vh = ProgramViewHolder(view)

            view.setOnClickListener {
                // The position is read at click time, not captured at creation, because rows are
                // recycled; it is -1 while the holder is being removed, and such clicks are
                // dropped.
                val adapterPosition = vh.adapterPosition
                if (adapterPosition != -1) {
                    onClickListener.onClick(adapterPosition)
                }
            }

            vh
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ProgramTitleViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<CustomProgramTraining>, position: Int) {
        holder.bind(itemList[position], position)
    }

}
