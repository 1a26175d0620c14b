/*
 * Builds a vertical list of a marathon's information as fixed rows around a variable run of link
 * rows. Positions are 0 participants and time, 1 conditions summary, 2 description, then one
 * social-media row per link, then prizes, sponsors and rules buttons. With two links, the links
 * sit at 3 and 4, prizes at 5, sponsors at 6 and rules at 7, for a count of 8. Most view types are
 * the row's layout id; prizes and sponsors use two constants because both inflate the same
 * horizontal-list layout. onBindViewHolder picks each row's data by the holder's class.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItemConditions
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewDescriptionViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewParticipantViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewPrizeListViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewSocialMediaViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewSponsorListViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewTempViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSocialMediaClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSponsorClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedConditionsViewHolder

class MarathonInfoAdapter(
    private val onPrizeItemClickListener: MarathonPrizeClickListener,
    private val onSponsorItemClickListener: MarathonSponsorClickListener,
    private val onMarathonSocialMediaClickListener: MarathonSocialMediaClickListener,
    private val onTempClickListener: MarathonTempClickListener
) : RecyclerView.Adapter<BaseViewHolder<Any>>() {
    /**
     * The link count changes the positions of every row after it, so the whole set is refreshed
     * rather than single items.
     */
    var marathon: MarathonV2? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * These values only need to differ from each other and from the layout ids that
     * getItemViewType returns, so that onCreateViewHolder picks the right holder.
     */
    val PRIZE = 23143
    val SPONSOR = 23144

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        return when (viewType) {
            // For layout-id view types the type itself is inflated directly.
            R.layout.item_marathon_participants_and_time -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                MarathonPreviewParticipantViewHolder(view)
            }
            R.layout.item_marathon_description -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                MarathonPreviewDescriptionViewHolder(view)
            }
            R.layout.item_marathon_social_media_buttons_ou7 -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                MarathonPreviewSocialMediaViewHolder(view).apply {
                    // The row's adapter position minus the three head rows gives the link index;
                    // with links at 3 and 4, a tap on position 4 opens links[1]. NO_POSITION,
                    // which occurs while a layout change is pending, is skipped.
                    view.setOnClickListener {
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // Link rows start after the first three fixed rows
                            onMarathonSocialMediaClickListener.onClick(marathon?.links?.get(adapterPosition - 3)?.link)
                        }
                    }
                }
            }
            // Prize and sponsor rows share one layout and differ only in holder and listener.
            PRIZE -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_list_with_title, parent, false)
                MarathonPreviewPrizeListViewHolder(view, onPrizeItemClickListener)
            }
            SPONSOR -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_list_with_title, parent, false)
                MarathonPreviewSponsorListViewHolder(view, onSponsorItemClickListener)
            }
            R.layout.item_marathon_conditions -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                MarathonStartedConditionsViewHolder(view)
            }
            R.layout.item_marathon_temps_buttons -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                MarathonPreviewTempViewHolder(view, onTempClickListener)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                MarathonPreviewDescriptionViewHolder(view)
            }
        }
    }

    /**
     * Head rows are fixed by position; every later row is placed relative to the link count n,
     * which is treated as 0 when the marathon or its links are null.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return R.layout.item_marathon_participants_and_time
        if (position == 1) return R.layout.item_marathon_conditions
        if (position == 2) return R.layout.item_marathon_description
        // Link rows fill positions 3 to n+2; with no links the upper bound is 3, so this range is
        // empty.
        if (3 <= position && (marathon?.links?.size?.let { it + 3 } ?: 3) > position) return R.layout.item_marathon_social_media_buttons_ou7
        return when (position) {
            // Prizes, sponsors and rules follow the links at n+3, n+4 and n+5; with no marathon
            // these are 3, 4 and 5.
            marathon?.links?.size?.let { it + 3 } ?: 3 -> {
                PRIZE
            }
            marathon?.links?.size?.let { it + 4 } ?: 4 -> {
                SPONSOR
            }
            marathon?.links?.size?.let { it + 5 } ?: 5 -> {
                R.layout.item_marathon_temps_buttons
            }
            else -> R.layout.item_marathon_description
        }
    }

    /**
     * Three head rows plus three tail rows plus one row per link; a null marathon still yields 6
     * rows bound with null data.
     */
    override fun getItemCount(): Int {
        return 6 + (marathon?.links?.size ?: 0)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int) {
        if (holder is MarathonStartedConditionsViewHolder) {
            // The summary is built fresh on each bind from the participant count, the duration and
            // the end value.
            holder.bind(
                MarathonStartedItemConditions(
                    R.layout.item_marathon_conditions,
                    marathon?.users?.count,
                    marathon?.getDuration(),
                    marathon?.end

                )
            )
        }
        else if (holder is MarathonPreviewSocialMediaViewHolder) {
            // Uses the same minus-three offset as the click handler, so the bound link and the
            // opened link match.
            holder.bind(
                marathon?.links?.get(position - 3)
            )
        }
        else if (holder is MarathonPreviewParticipantViewHolder) {
            holder.bind(marathon)
        }
        else if (holder is MarathonPreviewDescriptionViewHolder) {
            // This row shows the marathon's conditions; the description text goes to the activity
            // header instead.
            holder.bind(marathon?.conditions)
        }
        else if (holder is MarathonPreviewPrizeListViewHolder) {
            // Null prizes become an empty list, and the holder always receives a mutable copy,
            // never the model's own list.
            holder.bind(
                marathon?.rewardType,
                (marathon?.prizes ?: emptyList()).toMutableList()
            )
        }
        else if (holder is MarathonPreviewSponsorListViewHolder) {
            holder.bind((marathon?.sponsors ?: emptyList()).toMutableList())
        }
        else if (holder is MarathonPreviewTempViewHolder) {
            // The rules row always shows terms unchecked and isActive false.
            holder.bind(isChecked = false, isActive = false)
        }
    }
}
