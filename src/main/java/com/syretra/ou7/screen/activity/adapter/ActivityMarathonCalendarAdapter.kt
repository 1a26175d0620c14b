/*
 * Turns a list of marathon items into calendar rows, using each item's type both as the
 * RecyclerView view type and as the layout resource to inflate. getItemViewType supplies that id,
 * and onCreateViewHolder inflates it, picks a holder and attaches click handlers that look up the
 * item at click time. onBindViewHolder then casts the item to the model its holder expects.
 * Day-item rows report the clicked day and title rows report a heading and a description, both
 * through onCurrentDayClickListener; success and ladder-title rows take no clicks.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDay
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDayItem
import com.syretra.ou7.models.challenge.MarathonStartedItemLadderTitle
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCurrentDayItemViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCurrentDaySuccessViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCurrentDayTitleViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedLadderTitleViewHolder

class ActivityMarathonCalendarAdapter(
    var onCurrentDayClickListener: MarathonCurrentDayClickListener?
) : BaseRecyclerAdapter<MarathonStartedItem, BaseViewHolder<MarathonStartedItem>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MarathonStartedItem> {
        // viewType must be a layout resource id, because it is passed straight to inflate.
        val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder: BaseViewHolder<MarathonStartedItem>
        when(viewType) {
            R.layout.item_activity_marathon_calendar_tail -> {
                holder = MarathonStartedCurrentDayItemViewHolder(v)
                v.setOnClickListener(View.OnClickListener {
                    // NO_POSITION comes back while the holder is detached or its position is
                    // waiting for a layout pass, so the click is dropped instead of indexing
                    // itemList with -1.
                    holder.adapterPosition.also { holderPosition ->
                        if(holderPosition == RecyclerView.NO_POSITION) {
                            return@OnClickListener
                        }

                        ((itemList[holderPosition] as? MarathonStartedItemCurrentDayItem)?.currentDay)?.let { currentDay ->
                            onCurrentDayClickListener?.onCurrentDayItemClick(currentDay)
                        }
                    }
                })
            }
            // Same holder and click handling as the tail layout; only the inflated layout differs.
            R.layout.item_activity_marathon_calendar_items -> {
                holder = MarathonStartedCurrentDayItemViewHolder(v)
                v.setOnClickListener(View.OnClickListener {
                    holder.adapterPosition.also { holderPosition ->
                        if(holderPosition == RecyclerView.NO_POSITION) {
                            return@OnClickListener
                        }

                        ((itemList[holderPosition] as? MarathonStartedItemCurrentDayItem)?.currentDay)?.let { currentDay ->
                            onCurrentDayClickListener?.onCurrentDayItemClick(currentDay)
                        }
                    }
                })
            }
            R.layout.item_activity_marathon_calendar_title -> {
                holder = MarathonStartedCurrentDayTitleViewHolder(v)
                v.setOnClickListener(View.OnClickListener {
                    holder.adapterPosition.also { holderPosition ->
                        if(holderPosition == RecyclerView.NO_POSITION) {
                            return@OnClickListener
                        }

                        // Title is the day number, description comes from the day's first item
                        val item = (itemList[holderPosition] as? MarathonStartedItemCurrentDay)?.currentDay?.items?.find {
                            true
                        }
                        // Falls back to 0 when the row is not a MarathonStartedItemCurrentDay or
                        // has no day; for inIndex 5 the title becomes "5 " followed by the
                        // R.string.den text, and the description is empty when the day has no
                        // items.
                        val dayIndex = (itemList[holderPosition] as? MarathonStartedItemCurrentDay)?.currentDay?.day?.inIndex ?: 0
                        onCurrentDayClickListener?.onCurrentDayTitleClick(
                            "$dayIndex ${v.resources.getString(R.string.den)}",
                            item?.description ?: ""
                        )
                    }
                })
            }
            // No click listener is set, so taps on this row do nothing.
            R.layout.item_activity_marathon_calendar_success -> {
                holder = MarathonStartedCurrentDaySuccessViewHolder(v)
            }
            else -> {
                // Any layout id not matched above gets a ladder-title holder.
                holder = MarathonStartedLadderTitleViewHolder(v)
            }
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Must return a layout resource id, since onCreateViewHolder inflates the value directly.
        return itemList[position].type
    }

    override fun onBindViewHolder(holder: BaseViewHolder<MarathonStartedItem>, position: Int) {
        // Each branch casts the item to the model its holder needs; if the cast fails or the day
        // is null, bind is not called and the holder keeps its previous content.
        when(holder) {
            is MarathonStartedCurrentDayItemViewHolder -> {
                ((itemList[position] as? MarathonStartedItemCurrentDayItem)?.currentDay)?.let { day ->
                    holder.bind(day)
                }
            }
            is MarathonStartedCurrentDaySuccessViewHolder -> {
                ((itemList[position] as? MarathonStartedItemCurrentDay)?.currentDay)?.let { day ->
                    holder.bind(day)
                }
            }
            is MarathonStartedLadderTitleViewHolder -> {
                (itemList[position] as? MarathonStartedItemLadderTitle)?.let { item ->
                    holder.bind(item)
                }
            }
            is MarathonStartedCurrentDayTitleViewHolder -> {
                ((itemList[position] as? MarathonStartedItemCurrentDay)?.currentDay)?.let { day ->
                    holder.bind(day)
                }
            }
        }
    }


}
