/*
 * Adapts a list of ChallengeItems into RecyclerView rows through BaseRecyclerAdapter and reports
 * row taps by position to the supplied OnItemClickListener.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ChallengeHistoryAdapter(var onClickListener: OnItemClickListener) :
    BaseRecyclerAdapter<ChallengeItems, BaseViewHolder<ChallengeItems>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ChallengeItems> {
        // viewType is itself a layout resource id returned by getItemViewType, so it is inflated
        // directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return ChallengeHistoryViewHolder(view).apply {
            view.setOnClickListener {
                // The listener is attached once per holder, so it reads the current position at
                // tap time; NO_POSITION means the row is not bound to a position then.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onClickListener.onClick(adapterPosition)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<ChallengeItems>, position: Int) {
        holder.bind(itemList[position], position)
    }

    override fun getItemViewType(position: Int): Int {
        // An item whose id is -1 gets the progress layout, and every other item gets the history
        // row layout.
        return if (itemList[position].id == -1) R.layout.item_progress else R.layout.item_challenge_history
    }
}
