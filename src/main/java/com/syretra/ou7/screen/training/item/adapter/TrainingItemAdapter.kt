/*
 * Creates exercise list rows from the exercise row layout and passes a tap on a row to the
 * supplied listener with the row's adapter position and the tapped view.
 */
package com.syretra.ou7.screen.training.item.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.training.item.preview.OnVideoItemClickListener

class TrainingItemAdapter(var onClickListener: OnVideoItemClickListener) :
    BaseRecyclerAdapter<Exercises, TrainingItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainingItemViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_training_exercice, parent, false)
        val vh = TrainingItemViewHolder(v)
        v.setOnClickListener {
            // Position is read at tap time so it follows moves and holder reuse; NO_POSITION means
            // the row is removed or awaiting layout, so the tap is dropped.
            vh.adapterPosition.let { it1 ->
                if (it1 != RecyclerView.NO_POSITION)
                    onClickListener.onClick(
                        it1, v
                    )
            }
        }
        return vh
    }

}
