/*
 * Turns a flat list of MarathonStartedItem rows into RecyclerView cells for a marathon that has
 * started. Each item's type value is used directly as a layout resource id: getItemViewType
 * returns it, onCreateViewHolder inflates it and picks a view holder by it, and onBindViewHolder
 * casts the item to the model subclass that holder expects. Click handling is attached once when a
 * holder is created and reads itemList at click time, so clicks reflect the current list contents.
 * The constructor listeners are the only outlet for user actions, and any of them may be null, in
 * which case that click does nothing.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonStartedItemCongratulation
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDay
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDayItem
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.models.challenge.MarathonStartedItemLadderTitle
import com.syretra.ou7.models.challenge.MarathonStartedItemUsers
import com.syretra.ou7.models.challenge.MarathonStartedParticipateItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonInfoClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonLadderClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonNotParticipateClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeShareClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonUsersListClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCalendarViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCongratulationViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCurrentDayItemViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCurrentDaySuccessViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCurrentDayTitleViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedInfoViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedLadderTitleViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedLadderViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedParticipateViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedUsersViewHolder

/**
 * Two of the listeners are public vars, so they can be replaced after construction, and created
 * holders will call the new one because each click lambda reads the property when it runs.
 */
class MarathonStartedAdapter(
    var onCurrentDayClickListener: MarathonCurrentDayClickListener?,
    private var onLadderClickListener: MarathonLadderClickListener?,
    private var onCalendarClickListener: MarathonCalendarClickListener?,
    var onMarathonInfoClickListener: MarathonInfoClickListener?,
    private var onMarathonUserClickListener: MarathonUsersListClickListener?,
    private var onMarathonPrizeShareClickListener: MarathonPrizeShareClickListener?,
    private var onInfoClickListener: MarathonNotParticipateClickListener? = null
) : BaseRecyclerAdapter<MarathonStartedItem, BaseViewHolder<MarathonStartedItem>>() {

    /**
     * The layout is inflated before the when, so viewType must be a real layout id; a value that
     * is not a layout resource fails in inflate and never reaches the else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MarathonStartedItem> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_marathon_participants_sticker -> {
                // This holder and the congratulation holder get their listener at construction, so
                // a later change to these private vars does not reach holders that already exist.
                MarathonStartedParticipateViewHolder(view, onInfoClickListener)
            }
            R.layout.item_marathon_info_buttons -> {
                MarathonStartedInfoViewHolder(view).apply {
                    // The whole cell is clickable; the info and calendar callbacks take no
                    // position or item data.
                    view.setOnClickListener {
                        onMarathonInfoClickListener?.onInfoClick()
                    }
                }
            }
            R.layout.item_marathon_calendar_started_buttons -> {
                MarathonStartedCalendarViewHolder(view).apply {
                    view.setOnClickListener {
                        onCalendarClickListener?.onCalendarClick()
                    }
                }
            }
            R.layout.item_title_radio -> {
                MarathonStartedLadderTitleViewHolder(view)
            }
            R.layout.item_marathon_top_list -> {
                MarathonStartedLadderViewHolder(view).apply {
                    view.setOnClickListener {
                        // adapterPosition is NO_POSITION (-1) while the holder's item is being
                        // removed or the adapter has pending changes, and using it then would
                        // index itemList out of range.
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // The adapter position is passed, not an index into the ladder, so it
                            // counts any header rows above the ladder entries.
                            onLadderClickListener?.onLadderClick(adapterPosition)
                        }
                    }
                }
            }
            R.layout.item_marathon_users_buttons -> {
                MarathonStartedUsersViewHolder(view).apply {
                    view.setOnClickListener {
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // The position is checked here even though the callback receives no
                            // argument.
                            onMarathonUserClickListener?.onMarathonUserClick()
                        }
                    }
                }
            }
            R.layout.item_marathon_congratulation_started_buttons -> {
                MarathonStartedCongratulationViewHolder(view, onMarathonPrizeShareClickListener)
            }
            R.layout.item_marathon_current_day_title -> {
                MarathonStartedCurrentDayTitleViewHolder(view).apply {
                    view.setOnClickListener {
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // This is null when the row is not a MarathonStartedItemCurrentDay or
                            // when the day has no items; only the first item's description is
                            // used.
                            val currentDayItem = (itemList[adapterPosition] as? MarathonStartedItemCurrentDay)?.currentDay?.items?.firstOrNull()
                            // The day number falls back to 0 when the day or its inIndex is
                            // missing, so for an inIndex of 3 the title is "3" followed by a space
                            // and the R.string.den text.
                            val currentDayTitle = "${(itemList[adapterPosition] as? MarathonStartedItemCurrentDay)?.currentDay?.day?.inIndex ?:0} ${view.resources.getString(
                                R.string.den
                            )}"
                            // A missing first item gives an empty description rather than skipping
                            // the callback.
                            onCurrentDayClickListener?.onCurrentDayTitleClick(currentDayTitle, currentDayItem?.description ?: "")
                        }
                    }
                }
            }
            // Two layouts share one holder, so an item row and a tail row behave the same when
            // clicked and bound.
            R.layout.item_marathon_current_day_items, R.layout.item_marathon_current_day_tail -> {
                MarathonStartedCurrentDayItemViewHolder(view).apply {
                    view.setOnClickListener {
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            (itemList[adapterPosition] as? MarathonStartedItemCurrentDayItem)?.currentDay?.let {
                                // The click is dropped silently when the row is not a
                                // MarathonStartedItemCurrentDayItem or its currentDay is null.
                                onCurrentDayClickListener?.onCurrentDayItemClick(it)
                            }
                        }
                    }
                }
            }
            R.layout.item_marathon_current_day_success -> {
                MarathonStartedCurrentDaySuccessViewHolder(view)
            }
            else -> {
                // This branch is reached only for a valid layout id not listed above; it is then
                // bound only if the item is a MarathonStartedItemLadderTitle.
                MarathonStartedLadderTitleViewHolder(view)
            }
        }
    }

    /**
     * RecyclerView reuses holders only between rows with equal view types, which here means rows
     * that use the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        // The model's type is the layout resource id consumed by onCreateViewHolder.
        return itemList[position].type
    }

    /**
     * A holder that matches no branch, such as the info and calendar holders, gets no data bound.
     * A branch whose cast fails or whose payload is null leaves the recycled holder showing its
     * previous contents.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<MarathonStartedItem>, position: Int) {
        when (holder) {
            is MarathonStartedCongratulationViewHolder -> (itemList[position] as? MarathonStartedItemCongratulation)?.prize?.let {
                // Binding happens only when the congratulation row carries a non-null prize.
                holder.bind(
                    it
                )
            }
            is MarathonStartedCurrentDaySuccessViewHolder -> (itemList[position] as? MarathonStartedItemCurrentDay)?.currentDay?.let {
                // The success and title holders both read the same MarathonStartedItemCurrentDay
                // model, so the item's type alone decides which layout shows it.
                holder.bind(
                    it
                )
            }
            is MarathonStartedCurrentDayItemViewHolder -> (itemList[position] as? MarathonStartedItemCurrentDayItem)?.currentDay?.let {
                holder.bind(
                    it
                )
            }
            is MarathonStartedCurrentDayTitleViewHolder -> (itemList[position] as? MarathonStartedItemCurrentDay)?.currentDay?.let {
                holder.bind(
                    it
                )
            }
            is MarathonStartedLadderTitleViewHolder -> (itemList[position] as? MarathonStartedItemLadderTitle)?.let {
                holder.bind(
                    it
                )
            }
            is MarathonStartedLadderViewHolder -> (itemList[position] as? MarathonStartedItemLadder)?.user?.let {
                // Only the ladder row's user is passed, so a row with a null user is not bound.
                holder.bind(
                    it
                )
            }
            is MarathonStartedUsersViewHolder -> (itemList[position] as? MarathonStartedItemUsers)?.let {
                // The users row passes only its count to the holder.
                holder.bind(
                    it.count
                )
            }
            is MarathonStartedParticipateViewHolder -> (itemList[position] as? MarathonStartedParticipateItem)?.let { holder.bind(
                it.data
            ) }
        }
    }
}
