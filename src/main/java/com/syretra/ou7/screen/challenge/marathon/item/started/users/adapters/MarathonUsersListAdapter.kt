/*
 * Binds marathon ladder entries to rows of item_marathon_top_list_v2, inflating each row once and
 * filling it from the entry's user through MarathonUserViewHolder. A click reports the row's
 * adapter position, not the entry, to the MarathonLadderClickListener.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonLadderClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.users.adapters.view_holder.MarathonUserViewHolder

class MarathonUsersListAdapter(
        private val onMarathonLadderClickListener: MarathonLadderClickListener
) : BaseRecyclerAdapter<MarathonStartedItemLadder, MarathonUserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarathonUserViewHolder {
        val viewHolder = MarathonUserViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_marathon_top_list_v2, parent, false)
        )

        viewHolder.itemView.setOnClickListener {
            with(viewHolder.adapterPosition) {
                // -1 is RecyclerView.NO_POSITION, returned while the row is being removed or
                // before layout, so those clicks are dropped.
                if (this != -1) {
                    onMarathonLadderClickListener.onLadderClick(this)
                }
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: MarathonUserViewHolder, position: Int) {
        holder.bind(itemList[position].user)
    }

}
