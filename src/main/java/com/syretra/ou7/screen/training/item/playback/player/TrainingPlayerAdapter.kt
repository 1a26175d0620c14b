/*
 * RecyclerView adapter for the playback exercise list. It inflates one item layout per row and
 * builds TrainingPlayerViewHolder with the playback activity. Row taps are forwarded to
 * onClickListener as adapter positions.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingPlayerAdapter(
    var context: TrainingPlaybackActivity?,
    var onClickListener: OnItemClickListener
) : BaseRecyclerAdapter<Exercises, TrainingPlayerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainingPlayerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_player_exercices, parent, false)

        val holder = TrainingPlayerViewHolder(view, context)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The position is looked up at tap time, so inserts or moves are respected;
                // NO_POSITION, as while the row is being removed, is ignored.
                val position = holder.getAdapterPosition()
                if (position != RecyclerView.NO_POSITION) {
                    onClickListener.onClick(position)
                }
            }
        })

        return holder
    }
}
