/*
 * Builds rows for the program creator list and wires each row's delete and add views to a
 * ProgramCreatorOnItemClick callback. Filling in row content is left to ProgramCreatorViewHolder
 * through BaseRecyclerAdapter.
 */
package com.syretra.ou7.screen.training.program.creator

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.ProgramCreatorTraining
import com.syretra.ou7.screen.base.BaseRecyclerAdapter

class ProgramCreatorAdapter(var onClick: ProgramCreatorOnItemClick) : BaseRecyclerAdapter<ProgramCreatorTraining, ProgramCreatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramCreatorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_program_creator, parent, false)
        val holder = ProgramCreatorViewHolder(view)
        // Listeners are set once per created holder and read adapterPosition at click time, so a
        // recycled holder reports its current row. NO_POSITION, seen while a row is being removed
        // or not yet laid out, is ignored.
        view.findViewById<FrameLayout>(R.id.right_view)?.setOnClickListener {
            holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.run {
                onClick.onDeleteClick(this)
            }
        }

        view.findViewById<TextView>(R.id.add)?.setOnClickListener {
            holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.run {
                onClick.onAddClick(this)
            }
        }
        return holder

    }


}
