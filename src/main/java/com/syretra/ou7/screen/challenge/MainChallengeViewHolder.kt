/*
 * Fills one marathon card from a MarathonItems on each bind: it looks up every child view, writes
 * the name, goal and duration lines, then picks which date or countdown views to show from the
 * item's dateType. After that it sets a corner badge for new or completed marathons, loads the
 * first cover image with Glide, and fills up to four member slots with avatars, initials or a "+N"
 * count. Visibility is reset to a default before the branch-specific changes, so a reused holder
 * does not keep the previous item's layout.
 */
package com.syretra.ou7.screen.challenge

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.MarathonDateType
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.languageCode
import com.syretra.ou7.utils.languageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainChallengeViewHolder(itemView: View) : BaseViewHolder<MarathonItems>(itemView) {
    /**
     * Every view field stays null until the first bind and is looked up again on each later bind,
     * so each later ?. call does nothing if the layout has no view with that id.
     */
    private var name: TextView? = null
    private var timeUntil: TextView? = null
    private var timeUntilTitle: TextView? = null
    private var dateUntil: TextView? = null
    private var goal: TextView? = null
    private var duration: TextView? = null
    private var badgeContainer: CardView? = null
    private var dateTitle: TextView? = null
    private var logo: ImageView? = null
    private var levelText: TextView? = null
    private var membersTitle: TextView? = null
    private var badgeText: TextView? = null
    private var member1: ImageView? = null
    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null
    private var member4: TextView? = null
    private var member3Name: TextView? = null
    private var member2Name: TextView? = null
    private var member1Name: TextView? = null
    private var member3: ImageView? = null
    private var member2: ImageView? = null
    private var dayUntil: TextView? = null

    override fun bind(item: MarathonItems, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        membersTitle = itemView.findViewById(R.id.members_title)
        timeUntil = itemView.findViewById(R.id.time_until)
        timeUntilTitle = itemView.findViewById(R.id.time_until_title)
        name = itemView.findViewById(R.id.name)
        goal = itemView.findViewById(R.id.goal)
        duration = itemView.findViewById(R.id.duration)
        levelText = itemView.findViewById(R.id.level_text)
        dateTitle = itemView.findViewById(R.id.date_title)
        dateUntil = itemView.findViewById(R.id.date_until)
        dayUntil = itemView.findViewById(R.id.day_until)
        badgeContainer = itemView.findViewById(R.id.badge_container)
        member1CardView = itemView.findViewById(R.id.member1_cardView)
        member2CardView = itemView.findViewById(R.id.member2_cardView)
        member3CardView = itemView.findViewById(R.id.member3_cardView)
        member4CardView = itemView.findViewById(R.id.member4_cardView)
        member4 = itemView.findViewById(R.id.member4)
        member3Name = itemView.findViewById(R.id.member3_name)
        member2Name = itemView.findViewById(R.id.member2_name)
        member1Name = itemView.findViewById(R.id.member1_name)
        member3 = itemView.findViewById(R.id.member3)
        member2 = itemView.findViewById(R.id.member2)
        member1 = itemView.findViewById(R.id.member1)
        badgeText = itemView.findViewById(R.id.badge_text)
        name?.text = item.name

        // The goal line is the goal label, a colon, the typeDetails data, then the unit text from
        // the string resource id in goalTypeDescString.
        goal?.apply {
            text =
                itemView.resources.getString(R.string.goal) + ": " + item.typeDetails?.data + " " + itemView.resources.getString(
                    item.goalTypeDescString
                )
        }
        duration?.apply {
            text = itemView.resources.getString(R.string.duration) + ": " + item.duration
        }
        // The day count is followed by the plural word that getPluralsDays picks for the same
        // number; for example, timeUntil 5 gives "5 " plus the text of that resource.
        dateUntil?.apply {
            text = item.timeUntil.toString() + " " + itemView.resources.getString(
                getPluralsDays(
                    item.timeUntil
                )
            )
        }
        // Default state: the day-count views are shown and the hour countdown is hidden. The when
        // below only changes what differs from this.
        dateTitle?.visibility = View.VISIBLE
        dateUntil?.visibility = View.VISIBLE
        dayUntil?.visibility = View.VISIBLE
        timeUntil?.visibility = View.GONE
        timeUntilTitle?.visibility = View.GONE
        // Both calendars use the app's language and country codes, so the dates below follow that
        // locale.
        val startData = Calendar.getInstance(Locale(languageCode, languageCodeAllCaps))
        val endData = Calendar.getInstance(Locale(languageCode, languageCodeAllCaps))
        // start and end come in seconds
        startData.timeInMillis = (item.start ?: 0L) * 1000
        // A missing start or end becomes 0 before the multiply; for example, a start of 1,700,000
        // seconds becomes 1,700,000,000 ms.
        endData.timeInMillis = (item.end ?: 0L) * 1000
        when (item.dateType) {
            // Before start, the title reads as "start through" and the date line shows the start
            // date as day, full month name and year in the app language.
            MarathonDateType.UNTIL_START -> {
                dateTitle?.let { it.text = itemView.resources.getString(R.string.start_through) }
                dayUntil?.let {
                    it.text = SimpleDateFormat("dd MMMM, yyyy",
                        Locale(languageCode)).format(startData.time)
                }
            }
            // Before the end, the same layout shows the end date under the "end through" title.
            MarathonDateType.UNTIL_END -> {
                dateTitle?.let { it.text = itemView.resources.getString(R.string.end_through) }
                dayUntil?.let {
                    it.text = SimpleDateFormat("dd MMMM, yyyy",
                        Locale(languageCode)).format(endData.time)
                }
            }
            // A completed marathon shows no date or countdown at all; the badge below marks it
            // instead.
            MarathonDateType.COMPLETED -> {
                dateTitle?.visibility = View.GONE
                dateUntil?.visibility = View.GONE
                dayUntil?.visibility = View.GONE
                timeUntil?.visibility = View.GONE
                timeUntilTitle?.visibility = View.GONE
            }

            // When the start is close enough to count in hours, timeUntil seconds go through
            // createTimeHoursFromSecond and replace the day-based views.
            MarathonDateType.UNTIL_START_TIME -> {
                timeUntil?.visibility = View.VISIBLE
                timeUntilTitle?.visibility = View.VISIBLE
                timeUntil?.let { it.text = createTimeHoursFromSecond(item.timeUntil) }
                dateTitle?.visibility = View.GONE
                dateUntil?.visibility = View.GONE
                dayUntil?.visibility = View.GONE
            }
            else -> {
            }
        }
        // A null isInvaded counts as false. The "new" badge wins over the completed badge when
        // both apply.
        if (item.isInvaded == true) {
            badgeText?.text = itemView.resources.getString(R.string.new_marathon)
            badgeText?.background =
                ContextCompat.getDrawable(itemView.context,
                    R.drawable.bg_gradient_shamrock_green_neon_blue_radius16)
            badgeContainer?.visibility = View.VISIBLE
        } else {
            if (item.dateType == MarathonDateType.COMPLETED) {
                badgeText?.text = itemView.resources.getString(R.string.completed)
                badgeText?.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_black30_radius16)
                badgeContainer?.visibility = View.VISIBLE
            } else {
                // The badge is hidden for any other case, so a recycled card does not keep an
                // older badge.
                badgeContainer?.visibility = View.GONE
            }
        }
        // With an empty covers list the url is null and Glide gets a null model.
        logo?.run {
            Glide.with(itemView.context).load(item.covers.firstOrNull()?.url)
                .into(this)
        }

        // All four slots start INVISIBLE, not GONE, so the row keeps its width, and only slots
        // that get a member are shown again.
        member1CardView?.visibility = View.INVISIBLE
        member2CardView?.visibility = View.INVISIBLE
        member3CardView?.visibility = View.INVISIBLE
        member4CardView?.visibility = View.INVISIBLE
        // The shown count is capped at four; for example, 6 active users give 4, 2 give 2, and a
        // null users or activeUsers gives null, which the lines below treat as 0.
        val membersCount =
            (if ((item.users?.activeUsers?.size
                    ?: 0) <= 4
            ) item.users?.activeUsers?.size else 4)
        // The members title is hidden only when no slot will be filled.
        membersTitle?.visibility = if ((membersCount ?: 0) == 0) View.INVISIBLE else View.VISIBLE
        // The loop index picks the slot, so list entries 0 to 2 fill the first three faces in
        // order and index 3 fills the count slot.
        for (i in 0 until (membersCount ?: 0)) {
            when (i) {
                0 -> {
                    member1CardView?.visibility = View.VISIBLE
                    // With an avatar the image is shown and loaded; without one the image is
                    // hidden and the member's initials are written into the name view under it.
                    if (item.users?.activeUsers?.get(i)?.avatar != null) {
                        member1?.visibility = View.VISIBLE
                        Glide.with(itemView.context)
                            .load(item.users?.activeUsers?.get(i)?.avatar)
                            .into(member1!!)
                    } else {
                        member1?.visibility = View.INVISIBLE
                        member1Name?.apply {
                            text =
                                item.users?.activeUsers?.get(i)?.initials
                        }
                    }
                }
                1 -> {
                    member2CardView?.visibility = View.VISIBLE
                    // Same rule as the first slot, applied to the second active user.
                    if (item.users?.activeUsers?.get(i)?.avatar != null) {
                        member2?.visibility = View.VISIBLE
                        Glide.with(itemView.context)
                            .load(item.users?.activeUsers?.get(i)?.avatar)
                            .into(member2!!)
                    } else {
                        member2?.visibility = View.INVISIBLE
                        member2Name?.apply {
                            text =
                                item.users?.activeUsers?.get(i)?.initials
                        }
                    }
                }
                2 -> {
                    member3CardView?.visibility = View.VISIBLE
                    // Same rule as the first slot, applied to the third active user.
                    if (item.users?.activeUsers?.get(i)?.avatar != null) {
                        member3?.visibility = View.VISIBLE
                        Glide.with(itemView.context)
                            .load(item.users?.activeUsers?.get(i)?.avatar)
                            .into(member3!!)
                    } else {
                        member3?.visibility = View.INVISIBLE
                        member3Name?.apply {
                            text =
                                item.users?.activeUsers?.get(i)?.initials
                        }
                    }
                }
                // This slot is reached only when there are at least four active users, so the
                // count is at least 1; exactly four users give "+1".
                3 -> {
                    member4CardView?.visibility = View.VISIBLE
                    // The fourth slot shows a count instead of a face, computed as list size minus
                    // three. For example, six active users give "+3".
                    member4?.text =
                        "+" + (item.users?.activeUsers?.let { it.size - 3 }?.toString() ?: "0")
                }
            }

        }


    }

}
