/*
 * Fills one list card from a Marathon: cover and logo images, name and description, a date or
 * countdown block picked by the marathon's date type, and a row of member avatars. Every view is
 * looked up again on each bind and kept in a nullable field, so each setter is null-safe and a
 * view missing from the layout is skipped. Visibility is reset to defaults before the date-type
 * branch, and all member cards are hidden before the loop reveals them, so a reused holder does
 * not keep state from the last item.
 */
package com.syretra.ou7.screen.challenge.marathon

import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds one card of the marathon list and rebuilds its whole content from a Marathon each time
 * bind is called.
 */
class MainMarathonViewHolder(itemView: View) : BaseViewHolder<Marathon>(itemView) {

    /**
     * View references start as null and are only filled inside bind, so they are usable only after
     * the first bind call.
     */
    private var image: ImageView? = null
    private var logo: ImageView? = null

    private var title: TextView? = null

    private var subtitle: TextView? = null

    private var timeUntilTitle: TextView? = null
    private var timeUntil: TextView? = null

    private var dateTitle: TextView? = null
    private var dateUntil: TextView? = null

    private var dayUntil: TextView? = null

    private var membersTitle: TextView? = null
    /**
     * Unlike the first three member slots, the fourth is a TextView that shows the
     * remaining-member label, not an image.
     */
    private var member4: TextView? = null
    private var member3Name: TextView? = null
    private var member2Name: TextView? = null
    private var member1Name: TextView? = null

    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null

    private var member3: ImageView? = null
    private var member2: ImageView? = null
    private var member1: ImageView? = null

    private var badgeContainer: CardView? = null
    private var badgeText: TextView? = null

    /**
     * Sets images and texts first, then the date block by date type, then the member row, each
     * step overwriting what a reused holder showed before.
     */
    override fun bind(item: Marathon, position: Int) {
        image = itemView.findViewById(R.id.marathon_image)
        logo = itemView.findViewById(R.id.marathon_logo)

        title = itemView.findViewById(R.id.title)

        subtitle = itemView.findViewById(R.id.subtitle)


        timeUntil = itemView.findViewById(R.id.time_until)
        timeUntilTitle = itemView.findViewById(R.id.time_until_title)

        dateTitle = itemView.findViewById(R.id.date_title)
        dateUntil = itemView.findViewById(R.id.date_until)
        dayUntil = itemView.findViewById(R.id.day_until)

        membersTitle = itemView.findViewById(R.id.members_title)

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

        badgeContainer = itemView.findViewById(R.id.badge_container)
        badgeText = itemView.findViewById(R.id.badge_text)

        logo?.let { addImageToView(item.befitProLogo, it) }
        image?.let { addImageToView(item.coverForList, it) }
        title?.text = item.name
        subtitle?.text = item.description
        // Default text is the getTimeUntil value with a plural word whose string resource is
        // picked from that same value; UNTIL_END_TIME replaces it and UNTIL_START_TIME and
        // COMPLETED hide it.
        dateUntil?.text =
            "${item.getTimeUntil()} ${itemView.resources.getString(getPluralsDays(item.getTimeUntil()))}"
        // Defaults show the date block and hide the hours countdown; only UNTIL_START_TIME swaps
        // them and COMPLETED hides both.
        dateTitle?.visibility = VISIBLE
        dateUntil?.visibility = VISIBLE
        dayUntil?.visibility = VISIBLE
        timeUntil?.visibility = GONE
        timeUntilTitle?.visibility = GONE

        // The locale uses the language code as language and its all-caps form as country.
        val startCalendar = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val endCalendar = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))

        // start and end come in seconds
        startCalendar.timeInMillis = (item.start ?: 0L) * 1000
        endCalendar.timeInMillis = (item.end ?: 0L) * 1000

        // The badge is hidden here so that only the COMPLETED branch shows it.
        badgeContainer?.visibility = GONE

        when (item.getDateType()) {
            MarathonDateType.UNTIL_START_TIME -> {
                timeUntil?.visibility = VISIBLE
                timeUntilTitle?.visibility = VISIBLE
                // Here getTimeUntil is turned into an hours text by createTimeHoursFromSecond
                // instead of the day count used by default.
                timeUntil?.text = createTimeHoursFromSecond(item.getTimeUntil())
                dateTitle?.visibility = GONE
                dateUntil?.visibility = GONE
                dayUntil?.visibility = GONE
            }
            // Keeps the default day-count text and adds the formatted start date below it.
            MarathonDateType.UNTIL_START -> {
                dateTitle?.text = itemView.resources.getString(R.string.start_through)
                dayUntil?.text = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
                    .format(startCalendar.time)
            }
            // Keeps the date block visible but replaces the day count with an hours text, and
            // shows the end date.
            MarathonDateType.UNTIL_END_TIME -> {
                dateTitle?.text = itemView.resources.getString(R.string.end_through)
                dateUntil?.text = createTimeHoursFromSecond(item.getTimeUntil())
                dayUntil?.text = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
                    .format(endCalendar.time)
            }
            MarathonDateType.UNTIL_END -> {
                dateTitle?.text = itemView.resources.getString(R.string.end_through)
                dayUntil?.text = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
                    .format(endCalendar.time)
            }
            // A finished marathon shows no dates or countdown, only the badge.
            MarathonDateType.COMPLETED -> {
                dateTitle?.visibility = GONE
                dateUntil?.visibility = GONE
                dayUntil?.visibility = GONE
                timeUntil?.visibility = GONE
                timeUntilTitle?.visibility = GONE
                badgeContainer?.visibility = VISIBLE
            }
            else -> {}
        }

        // INVISIBLE keeps each card's space in the row, so the layout does not shift when fewer
        // members are shown.
        member1CardView?.visibility = INVISIBLE
        member2CardView?.visibility = INVISIBLE
        member3CardView?.visibility = INVISIBLE
        member4CardView?.visibility = INVISIBLE

        // up to three avatars, plus a fourth slot showing the remaining count
        val membersCount = if ((item.users?.users?.size ?: 0) >= 3) {
            4
        } else {
            (item.users?.users?.size ?: 0)
        }

        // INVISIBLE keeps the title's space in the layout even for a marathon with no members.
        membersTitle?.visibility = if (membersCount != 0) {
            VISIBLE
        } else {
            INVISIBLE
        }

        // Loop index x is both the position in the users list and the slot number, so slots fill
        // left to right.
        for (x in 0 until membersCount) {
            when (x) {
                0 -> {
                    member1CardView?.visibility = VISIBLE
                    // A user with an avatar gets the image loaded at width 50; otherwise the image
                    // is hidden and the initials show in that slot's name text.
                    if (item.users?.users?.get(x)?.avatar != null) {
                        member1?.visibility = VISIBLE
                        addImageToView(item.users?.users?.get(x)?.avatar, member1!!, width = 50)
                    } else {
                        member1?.visibility = INVISIBLE
                        member1Name?.text = item.users?.users?.get(x)?.getInitials()
                    }
                }
                1 -> {
                    member2CardView?.visibility = VISIBLE
                    if (item.users?.users?.get(x)?.avatar != null) {
                        member2?.visibility = VISIBLE
                        addImageToView(item.users?.users?.get(x)?.avatar, member2!!, width = 50)
                    } else {
                        member2?.visibility = INVISIBLE
                        member2Name?.text = item.users?.users?.get(x)?.getInitials()
                    }
                }
                2 -> {
                    member3CardView?.visibility = VISIBLE
                    if (item.users?.users?.get(x)?.avatar != null) {
                        member3?.visibility = VISIBLE
                        addImageToView(item.users?.users?.get(x)?.avatar, member3!!, width = 50)
                    } else {
                        member3?.visibility = INVISIBLE
                        member3Name?.text = item.users?.users?.get(x)?.getInitials()
                    }
                }
                3 -> {
                    // Remaining members are the total count minus the three shown avatars. For
                    // example, a count of 7 leaves 4 and shows the card. A count of 3 or less, or
                    // a null count, hides it. The label text comes from getCount(), not from this
                    // number.
                    val count = item.users?.count?.minus(3) ?: 0
                    member4CardView?.visibility = if (count > 0) {
                        VISIBLE
                    } else {
                        GONE
                    }
                    member4?.text = item.users?.getCount() ?: ""
                }
            }
        }
    }
}
