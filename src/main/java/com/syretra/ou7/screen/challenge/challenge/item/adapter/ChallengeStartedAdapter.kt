/*
 * Shows the rows of a started challenge in one list. Each item's type field is used as a layout
 * resource id: getItemViewType returns it, and onCreateViewHolder switches on it to inflate that
 * layout and pick a holder. onBindViewHolder checks the holder's class and safe-casts the item at
 * that position to the matching model. Taps on leaderboard rows go to onClickListener with the
 * adapter position. Share taps go to onButtons through the buttons holder. Items are read from
 * itemList, which comes from BaseRecyclerAdapter.
 */
package com.syretra.ou7.screen.challenge.challenge.item.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeStartedItem
import com.syretra.ou7.models.challenge.ChallengeStartedItemButton
import com.syretra.ou7.models.challenge.ChallengeStartedItemConditions
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadder
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadderTitle
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder.ChallengeButtonClickListener
import com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder.ChallengeButtonsViewHolder
import com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder.ChallengeConditionsViewHolder
import com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder.ChallengeLadderTitleViewHolder
import com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder.ChallengeTopListViewHolderV2
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ChallengeStartedAdapter(
    var onClickListener: OnItemClickListener,
    var onButtons: ChallengeButtonClickListener
) : BaseRecyclerAdapter<ChallengeStartedItem, BaseViewHolder<ChallengeStartedItem>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ChallengeStartedItem> {
        val inflater = LayoutInflater.from(parent.context)
        // The conditions branch, the ladder-title branch and the fallback use this inflated view,
        // while the top-list and buttons branches inflate their own view.
        val view = inflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.item_challenge_top_list_v2 -> {
                val viewCustom = LayoutInflater.from(parent.context).inflate(
                    viewType, parent, false
                )
                val holder = ChallengeTopListViewHolderV2(viewCustom)
                viewCustom.setOnClickListener {
                    // The position is read when the tap happens rather than when the holder is
                    // created, because holders are reused for other positions. NO_POSITION means
                    // the item is no longer placed in the adapter, so the tap is ignored.
                    val position = holder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onClickListener.onClick(position)
                    }
                }
                holder
            }
            R.layout.item_challenge_conditions -> {
                ChallengeConditionsViewHolder(view)
            }
            R.layout.item_challenge_sarted_buttons -> {
                val viewCustom = LayoutInflater.from(parent.context).inflate(
                    viewType, parent, false
                )
                ChallengeButtonsViewHolder(viewCustom, onButtons)
            }
            // A ladder-title holder is used for any unrecognised type id too, but it is only bound
            // when the item really is a ChallengeStartedItemLadderTitle.
            R.layout.item_title_radio -> {
                ChallengeLadderTitleViewHolder(view)
            }
            else -> {
                ChallengeLadderTitleViewHolder(view)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // The type must be a layout resource id because onCreateViewHolder passes it straight to
        // inflate.
        return itemList[position].type
    }

    override fun getItemCount(): Int {
        return itemList.size
    }


    override fun onBindViewHolder(holder: BaseViewHolder<ChallengeStartedItem>, position: Int) {
        // If the safe cast fails because an item's model disagrees with its layout id, nothing is
        // bound and the row keeps whatever it showed before.
        when (holder) {
            is ChallengeConditionsViewHolder -> {
                val item = itemList[position] as? ChallengeStartedItemConditions
                item?.let { holder.bind(item) }
            }
            is ChallengeButtonsViewHolder -> {
                val item = itemList[position] as? ChallengeStartedItemButton
                // The buttons holder needs only the challenge inside the wrapper item.
                item?.let { holder.bind(item.challenge) }
            }
            is ChallengeLadderTitleViewHolder -> {
                val item = itemList[position] as? ChallengeStartedItemLadderTitle
                item?.let { holder.bind(item) }
            }

            is ChallengeTopListViewHolderV2 -> {
                val item = itemList[position] as? ChallengeStartedItemLadder
                // The leaderboard holder is given just the user from the ladder item.
                item?.let { holder.bind(it.user) }
            }
            else -> {}
        }
    }
}
