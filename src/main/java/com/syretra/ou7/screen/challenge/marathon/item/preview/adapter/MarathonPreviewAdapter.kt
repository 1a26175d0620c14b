/*
 * Feeds a RecyclerView with a fixed-order marathon preview: five header rows, one row per marathon
 * link, then a prize list, a sponsor list and calendar buttons. getItemViewType maps each position
 * to a view type, onCreateViewHolder inflates the matching holder and wires its click callback,
 * and onBindViewHolder picks the data to bind by the holder's class. The state shared by these
 * steps is marathon, isActive and termChooser. Setting marathon or termChooser redraws every row,
 * but assigning isActive notifies nothing by itself. Rows after the links shift with the link
 * count, so getItemViewType, getItemCount and the "minus 5" index math in the click and bind code
 * must stay in step.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItemConditions
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewCalendarViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewDescriptionViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewParticipantViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewParticipateViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewPrizeListViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewSocialMediaViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewSponsorListViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewTempViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonParticipateClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSocialMediaClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSponsorClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedConditionsViewHolder

/**
 * isActive is read only at bind time by the temp and participate rows, so a caller that changes it
 * must trigger a rebind itself.
 */
class MarathonPreviewAdapter constructor(
    var isActive: Boolean = false,
    private val onPrizeItemClickListener: MarathonPrizeClickListener,
    private val onSponsorItemClickListener: MarathonSponsorClickListener,
    private var onCalendarClickListener: MarathonCalendarClickListener,
    private val onParticipateClickListener: MarathonParticipateClickListener,
    private var onMarathonSocialMediaClickListener: MarathonSocialMediaClickListener,
    private val onTempClickListener: MarathonTempClickListener
) : RecyclerView.Adapter<BaseViewHolder<Any>>() {

    /**
     * Replacing the marathon rebinds every row, because the number of link rows, and with it the
     * position of each later row, can change.
     */
    var marathon: MarathonV2? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The value goes only to the temp buttons row, as its first bind argument.
     */
    var termChooser: Boolean = false
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    /**
     * PRIZE and SPONSOR are view-type keys rather than layout ids, because both rows inflate the
     * same item_horizontal_list_with_title layout, and a layout id alone could not tell the two
     * holders apart.
     */
    val PRIZE: Int = 23143
    val SPONSOR: Int = 23144

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int
    ): BaseViewHolder<Any> {
        // Most view types are layout resource ids, so those branches inflate the type value
        // directly. The else branch does the same, so any unknown type must still be a valid
        // layout id.
        val viewItem = when (type) {
            R.layout.item_marathon_participants_and_time -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                MarathonPreviewParticipantViewHolder(v)
            }
            R.layout.item_marathon_description -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                MarathonPreviewDescriptionViewHolder(v)
            }
            R.layout.item_marathon_social_media_buttons_ou7 -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                val holder = MarathonPreviewSocialMediaViewHolder(v)

                v.setOnClickListener {
                    // The position is checked first because a click can arrive after the row was
                    // removed, when adapterPosition is NO_POSITION.
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                        // Link rows start at position 5, so subtracting 5 gives the index into
                        // links. For example, position 6 opens links[1]. A null marathon or null
                        // links passes null to onClick.
                        onMarathonSocialMediaClickListener.onClick(marathon?.links?.get(holder.adapterPosition - 5)?.link)
                    }
                }
                holder
            }
            // This is not a layout id, so the layout is named explicitly instead of inflating the
            // type.
            PRIZE -> {
                val v =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_horizontal_list_with_title, parent, false)
                MarathonPreviewPrizeListViewHolder(v, onPrizeItemClickListener)
            }
            SPONSOR -> {
                val v =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_horizontal_list_with_title, parent, false)
                MarathonPreviewSponsorListViewHolder(v, onSponsorItemClickListener)
            }

            R.layout.item_marathon_calendar_buttons -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)

                val holder = MarathonPreviewCalendarViewHolder(v)

                // The whole row is one click target; the calendar listener gets no position or
                // data.
                v.setOnClickListener {
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                        onCalendarClickListener.onCalendarClick()
                    }
                }
                holder
            }
            R.layout.item_marathon_temps_buttons -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                MarathonPreviewTempViewHolder(v, onTempClickListener)
            }
            R.layout.item_marathon_participate_buttons -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                MarathonPreviewParticipateViewHolder(v, onParticipateClickListener)
            }
            R.layout.item_marathon_conditions -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                MarathonStartedConditionsViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(type, parent, false)
                MarathonPreviewDescriptionViewHolder(v)
            }
        }
        // Every holder is a BaseViewHolder<Any>, and onBindViewHolder picks the data by the
        // holder's class.
        return viewItem
    }

    /**
     * With n links, positions 0 to 4 are fixed, 5 to 4+n are links, 5+n is prizes, 6+n is sponsors
     * and 7+n is the calendar. For example, with 3 links the link rows are 5 to 7, prizes 8,
     * sponsors 9 and calendar 10. With null links n counts as 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> R.layout.item_marathon_participants_and_time
            position == 1 -> R.layout.item_marathon_conditions
            position == 2 -> R.layout.item_marathon_temps_buttons
            position == 3 -> R.layout.item_marathon_participate_buttons
            position == 4 -> R.layout.item_marathon_description
            // The until range is empty when n is 0, so position 5 falls through to PRIZE.
            position in 5 until (marathon?.links?.let { it.size + 5 } ?: 5) -> R.layout.item_marathon_social_media_buttons_ou7
            position == (marathon?.links?.let { it.size + 5 } ?: 5) -> PRIZE
            position == (marathon?.links?.let { it.size + 5 + 1 } ?: 6) -> SPONSOR
            position == (marathon?.links?.let { it.size + 5 + 2 } ?: 7) -> R.layout.item_marathon_calendar_buttons
            else -> R.layout.item_marathon_description
        }
    }

    /**
     * Eight fixed rows (five headers, prizes, sponsors, calendar) plus one per link. For example,
     * 3 links give 11 rows, and a null marathon or null links still gives 8.
     */
    override fun getItemCount(): Int = marathon?.links?.let { it.size + 8 } ?: 8

    override fun onBindViewHolder(
        holder: BaseViewHolder<Any>,
        position: Int
    ) {
        // Dispatch is by holder class, not by position. The calendar holder has no branch, so
        // nothing is bound to it.
        when (holder) {
            is MarathonStartedConditionsViewHolder -> {
                holder.bind(
                    MarathonStartedItemConditions(
                        R.layout.item_marathon_conditions,
                        marathon?.users?.count,
                        marathon?.getDuration(),
                        marathon?.end
                    )
                )
            }
            is MarathonPreviewSocialMediaViewHolder -> {
                // This uses the same minus-5 offset as the click handler in onCreateViewHolder, so
                // both stay correct only while links start at position 5.
                holder.bind(marathon?.links?.get(position - 5))
            }
            is MarathonPreviewParticipantViewHolder -> {
                holder.bind(marathon)
            }
            is MarathonPreviewDescriptionViewHolder -> {
                // Both position 4 and any fallback view type end up here, showing the marathon's
                // conditions.
                holder.bind(marathon?.conditions)
            }
            is MarathonPreviewPrizeListViewHolder -> {
                // A missing marathon or prize list becomes an empty mutable list, so the holder
                // never receives null items. The list is a fresh copy made by toMutableList.
                holder.bind(
                    marathon?.rewardType,
                    marathon?.prizes?.toMutableList() ?: mutableListOf()
                )
            }
            is MarathonPreviewSponsorListViewHolder -> {
                holder.bind(
                    marathon?.sponsors?.toMutableList() ?: mutableListOf()
                )
            }
            is MarathonPreviewTempViewHolder -> {
                // The temp buttons row is the only row that reads termChooser.
                holder.bind(
                    termChooser,
                    isActive
                )
            }
            is MarathonPreviewParticipateViewHolder -> {
                holder.bind(
                    isActive
                )
            }
        }
    }
}
