/*
 * Adapts a list of Marathon items to a RecyclerView. It picks a layout for each row and passes row
 * clicks to the supplied listener as adapter positions.
 */
package com.syretra.ou7.screen.profile.history.challenge.marathon

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MarathonHistoryAdapter(
    var onClickListener: OnItemClickListener
) : BaseRecyclerAdapter<Marathon, BaseViewHolder<Marathon>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Marathon> {
        // The view type from getItemViewType is itself a layout resource id, so it is inflated
        // directly, and both layouts are wrapped in the same holder type.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = MarathonHistoryViewHolder(itemView)
        itemView.setOnClickListener {
            holder.adapterPosition.let {
                // A row that is being removed or rebound reports NO_POSITION, and its click is
                // dropped.
                if (it != RecyclerView.NO_POSITION)
                    onClickListener.onClick(it)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Marathon>, position: Int) {
        holder.bind(itemList[position],position)
    }

    // Items without an id are loading placeholders
    override fun getItemViewType(position: Int): Int {
        return if (itemList[position].id==null)R.layout.item_progress else R.layout.item_challenge_history
    }
}
