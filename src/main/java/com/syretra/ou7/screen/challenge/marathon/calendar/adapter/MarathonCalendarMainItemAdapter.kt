/*
 * Feeds marathon calendar items into a RecyclerView, using each item's type both as the view type
 * and as the layout resource to inflate. onCreateViewHolder maps that layout to one of four holder
 * classes and passes the shared click listener to every holder except the title one.
 * onBindViewHolder then pairs the holder class with the item's model class before binding. Each
 * item's type must therefore be a real layout id that fits its model class.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendarHistoryItem
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.models.challenge.MarathonCalendarNotStartedItem
import com.syretra.ou7.models.challenge.MarathonCalendarStartedItem
import com.syretra.ou7.models.challenge.MarathonCalendarTitleItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarHistoryViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarNotStartedViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarStartedViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarTitleViewHolder

/**
 * The listener is a var; each holder is given whatever value it holds when that holder is created.
 */
class MarathonCalendarMainItemAdapter(var onClickListener: MarathonCalendarMainItemClickListener) :
    BaseRecyclerAdapter<MarathonCalendarMainItem, BaseViewHolder<MarathonCalendarMainItem>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<MarathonCalendarMainItem> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Layouts not listed below fall through to the not-started holder, which still inflates
        // its own layout.
        return when (viewType) {
            R.layout.item_marathon_calendar_history_one -> MarathonCalendarHistoryViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false),
                onClickListener
            )
            R.layout.item_marathon_calendar_not_started_more_centre, R.layout.item_marathon_calendar_not_started_more_tail, R.layout.item_marathon_calendar_not_started_more_title,
            R.layout.item_marathon_calendar_not_started_one ->
                MarathonCalendarNotStartedViewHolder(
                    LayoutInflater.from(parent.context).inflate(viewType, parent, false),
                    onClickListener,
                )
            R.layout.item_marathon_calendar_started_more_titile, R.layout.item_marathon_calendar_started_one ->
                MarathonCalendarStartedViewHolder(
                    LayoutInflater.from(parent.context).inflate(viewType, parent, false),
                    onClickListener
                )
            // Only the title holder uses the view inflated above, and it gets no click listener.
            R.layout.item_marathon_calendar_title ->
                MarathonCalendarTitleViewHolder(view)
            else -> MarathonCalendarNotStartedViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false),
                onClickListener
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This value comes back to onCreateViewHolder as viewType and is inflated directly, so it
        // must be a layout resource id.
        return itemList[position].type
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<MarathonCalendarMainItem>,
        position: Int
    ) {
        // Each branch casts with as?. When the item at a position is not the model class its
        // holder expects, the row is left unbound and keeps its previous content. Title rows
        // receive only their summary.
        if (holder is MarathonCalendarTitleViewHolder)
            (itemList[position] as? MarathonCalendarTitleItem)?.let { holder.bind(it.summary) }
        else if (holder is MarathonCalendarHistoryViewHolder)
            (itemList[position] as? MarathonCalendarHistoryItem)?.let { holder.bind(it) }
        else if (holder is MarathonCalendarStartedViewHolder)
            (itemList[position] as? MarathonCalendarStartedItem)?.let { holder.bind(it) }
        else if (holder is MarathonCalendarNotStartedViewHolder)
            (itemList[position] as? MarathonCalendarNotStartedItem)?.let { holder.bind(it) }
    }
}
