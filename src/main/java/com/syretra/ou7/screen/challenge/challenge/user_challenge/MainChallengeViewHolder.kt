/*
 * Fills one challenge card from a ChallengeItems record: its name, goal, duration, a date or time
 * countdown, a status badge, the cover image and up to four member slots. Everything happens in
 * bind, which looks up each child view on every call and then writes to it. Holders are reused for
 * different items, so each group of views is first set to a default visibility, and then the
 * branch for the item's dateType or badge state overrides it. Start and end times come in seconds
 * and become Calendars in the app's language locale before they are formatted as dates.
 */
package com.syretra.ou7.screen.challenge.challenge.user_challenge

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsDays
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainChallengeViewHolder(itemView: View) : BaseViewHolder<ChallengeItems>(itemView) {

    /**
     * Each view reference is null until bind assigns it, and stays null if the layout has no view
     * with that id; every use goes through ?. except the three avatar images, which are passed
     * with !!.
     */
    private var membersTitle: TextView? = null
    private var logo: ImageView? = null
    private var timeUntil: TextView? = null
    private var timeUntilTitle: TextView? = null
    private var name: TextView? = null
    private var goal: TextView? = null
    private var duration: TextView? = null
    private var levelText: TextView? = null
    private var dateTitle: TextView? = null
    private var dateUntil: TextView? = null
    private var dayUntil: TextView? = null
    private var badgeContainer: CardView? = null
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
    private var member1: ImageView? = null
    private var badgeText: TextView? = null

    override fun bind(item: ChallengeItems, position: Int) {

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
        // The goal line joins the localized "goal" label, the raw typeDetails.data value and a
        // unit string whose resource id comes from item.getGoalTypeDescString().
        goal?.let {
            it.text = "${itemView.resources.getString(R.string.goal)}: ${item.typeDetails?.data} ${
                itemView.resources.getString(
                    item.getGoalTypeDescString()
                )
            }"
        }

        // getPluralsDays picks the resource id for the day word from the count, so a duration of 5
        // is shown as the duration label, then ": 5 " and the matching day word.
        duration?.let {
            it.text = itemView.resources.getString(R.string.duration) + ": ${item.duration} ${
                itemView.resources.getString(
                    getPluralsDays(item.duration)
                )
            }"
        }
        // This day count is the default text; the UNTIL_END_TIME branch below replaces it with
        // createTimeHoursFromSecond output.
        dateUntil?.let {
            it.text = "${item.timeUntil} " + itemView.resources.getString(getPluralsDays(item.timeUntil))
        }

        // The date views are made visible again on every bind because COMPLETED and
        // UNTIL_START_TIME hide them, and a reused holder would otherwise keep them hidden for the
        // next item.
        dateTitle?.visibility = View.VISIBLE
        dateUntil?.visibility = View.VISIBLE
        dayUntil?.visibility = View.VISIBLE

        timeUntil?.visibility = View.GONE
        timeUntilTitle?.visibility = View.GONE

        // The locale is built from the app's language code and its all-caps form used as the
        // country, and both calendars share it.
        val calendarStart = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val calendarEnd = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // start and end come in seconds
        calendarStart.timeInMillis = ((item.start ?: 0) * 1000)
        // A missing start or end falls back to 0, which formats as the epoch date; for example,
        // start = 1,000,000 s becomes 1,000,000,000 ms.
        calendarEnd.timeInMillis = ((item.end ?: 0) * 1000)

        // Any other dateType takes the empty else branch and keeps the defaults set above,
        // including whatever dateTitle text the holder showed for its last item.
        when (item.dateType) {
            ChallengeDateType.UNTIL_START -> {
                dateTitle?.text = itemView.resources.getString(R.string.start_through)

                // Only the start date is formatted here, and dateUntil keeps the day count set
                // above.
                dayUntil?.text =
                    SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(calendarStart.time)

            }

            ChallengeDateType.UNTIL_END_TIME -> {
                dateTitle?.text = itemView.resources.getString(R.string.end_through)
                // Here the countdown is shown in the hours format instead of as a day count, and
                // the date shown is the end date.
                dateUntil?.text = createTimeHoursFromSecond(item.timeUntil)
                dayUntil?.text =
                    SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(calendarEnd.time)

            }

            ChallengeDateType.UNTIL_END -> {
                dateTitle?.text = itemView.resources.getString(R.string.end_through)
                dayUntil?.text =
                    SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(calendarEnd.time)

            }

            // A completed challenge shows no date or time rows at all; its status appears only
            // through the badge below.
            ChallengeDateType.COMPLETED -> {

                dateTitle?.visibility = View.GONE
                dateUntil?.visibility = View.GONE
                dayUntil?.visibility = View.GONE

                timeUntil?.visibility = View.GONE
                timeUntilTitle?.visibility = View.GONE
            }

            // This case swaps the rows: the time countdown is shown and all three date views are
            // hidden.
            ChallengeDateType.UNTIL_START_TIME -> {
                timeUntil?.visibility = View.VISIBLE
                timeUntilTitle?.visibility = View.VISIBLE
                timeUntil?.text = createTimeHoursFromSecond(item.timeUntil)

                dateTitle?.visibility = View.GONE
                dateUntil?.visibility = View.GONE
                dayUntil?.visibility = View.GONE
            }

            else -> {

            }
        }

        // isInvaded takes precedence, so an item that is both invaded and COMPLETED shows the "new
        // marathon" badge, not the completed one.
        if (item.isInvaded) {
            badgeText?.text = itemView.resources.getString(R.string.new_marathon)
            badgeText?.background =
                ContextCompat.getDrawable(itemView.context, R.drawable.bg_gradient_shamrock_green_neon_blue_radius16)
            badgeContainer?.visibility = View.VISIBLE

        } else {
            if (item.dateType == ChallengeDateType.COMPLETED) {
                badgeText?.text = itemView.resources.getString(R.string.completed)
                badgeText?.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_black30_radius16)
                badgeContainer?.visibility = View.VISIBLE
            } else {
                badgeContainer?.visibility = View.GONE

            }
        }

        logo?.let {
            // An empty covers list passes a null URL to addImageToView.
            addImageToView(item.covers.firstOrNull()?.url, it)
        }
        // All four slots are reset to INVISIBLE rather than GONE, so hidden slots still take up
        // space and the row keeps its layout.
        member1CardView?.visibility = View.INVISIBLE
        member2CardView?.visibility = View.INVISIBLE
        member3CardView?.visibility = View.INVISIBLE
        member4CardView?.visibility = View.INVISIBLE


        // The number of slots is users.count capped at 4: a count of 7 gives 4, 2 gives 2, and a
        // null users or count gives 0.
        val activeUsersCount = if ((item.users?.count ?: 0) < 4) item.users?.count ?: 0 else 4

        // With no members the title is made INVISIBLE, so its space in the layout is kept.
        membersTitle?.visibility = if (activeUsersCount == 0) View.INVISIBLE else View.VISIBLE

        // Slots 0 to 2 show individual members; slot 3 shows how many more there are. Indexing
        // activeUsers by i needs that list to hold an entry for each of the first min(count, 3)
        // slots, because the loop bound comes from count and not from the list's size.
        for (i in 0 until activeUsersCount) {

            when (i) {
                0 -> {
                    member1CardView?.visibility = View.VISIBLE

                    // With an avatar, the image is shown and loaded at width 50; without one, the
                    // image is hidden and the member's initials are shown in the name text.
                    if (item.users?.activeUsers?.get(i)?.avatar != null) {
                        member1?.visibility = View.VISIBLE
                        addImageToView(
                            item.users?.activeUsers?.get(i)?.avatar,
                            member1!!,
                            width = 50
                        )
                    } else {
                        member1?.visibility = View.INVISIBLE
                        member1Name?.text = item.users?.activeUsers?.get(i)?.getInitials()
                    }
                }
                1 -> {

                    member2CardView?.visibility = View.VISIBLE

                    if (item.users?.activeUsers?.get(i)?.avatar != null) {
                        member2?.visibility = View.VISIBLE
                        addImageToView(
                            item.users?.activeUsers?.get(i)?.avatar,
                            member2!!,
                            width = 50
                        )
                    } else {
                        member2?.visibility = View.INVISIBLE

                        member2Name?.text = item.users?.activeUsers?.get(i)?.getInitials()
                    }
                }
                2 -> {
                    member3CardView?.visibility = View.VISIBLE
                    if (item.users?.activeUsers?.get(i)?.avatar != null) {
                        member3?.visibility = View.VISIBLE
                        addImageToView(
                            item.users?.activeUsers?.get(i)?.avatar,
                            member3!!,
                            width = 50
                        )
                    } else {
                        member3?.visibility = View.INVISIBLE
                        member3Name?.text = item.users?.activeUsers?.get(i)?.getInitials()
                    }
                }
                3 -> {
                    member4CardView?.visibility = View.VISIBLE
                    // This slot is reached only when count is at least 4, so the label is at least
                    // "+1"; a count of 7 shows "+4", the members beyond the three drawn in slots 0
                    // to 2.
                    member4?.text = "+${(item.users?.count?.minus(3) ?: 0)}"
                }
                else -> {

                }
            }
        }
    }
}
