/*
 * Fills the participant block of a marathon preview from a MarathonV2, covering a date or
 * countdown area and up to four member slots. Each bind looks up its views again and first makes
 * the day count visible by default. The marathon's date type then overrides texts and visibility.
 * Last, every member card is hidden and one card is revealed per listed user, with the fourth card
 * used as a counter. A null marathon leaves every view as it was.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsDays
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarathonPreviewParticipantViewHolder(itemView: View) :
    BaseViewHolder<Any>(itemView) {

    private var membersTitle: TextView? = null
    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null

    private var member1Name: TextView? = null
    private var member2Name: TextView? = null
    private var member3Name: TextView? = null
    private var member1: ImageView? = null
    private var member2: ImageView? = null
    private var member3: ImageView? = null
    private var member4: TextView? = null

    private var timeUntil: TextView? = null
    private var timeUntilTitle: TextView? = null

    private var dateTitle: TextView? = null
    private var dateUntil: TextView? = null
    private var dayUntil: TextView? = null

    /**
     * Time values come from getTimeUntil and getDateType on the marathon, while start and end,
     * held in seconds, are formatted as dates. If marathon is null nothing is touched, so a reused
     * row keeps what it showed before.
     */
    fun bind(marathon: MarathonV2?) {
        marathon?.let {

            membersTitle =  itemView.findViewById(R.id.members_title)
            member1CardView =  itemView.findViewById(R.id.member1_cardView)
            member2CardView =  itemView.findViewById(R.id.member2_cardView)
            member3CardView =  itemView.findViewById(R.id.member3_cardView)
            member4CardView =  itemView.findViewById(R.id.member4_cardView)
            member4 =  itemView.findViewById(R.id.member4)

            member3Name =  itemView.findViewById(R.id.member3_name)
            member2Name =  itemView.findViewById(R.id.member2_name)
            member1Name =  itemView.findViewById(R.id.member1_name)
            member3 =  itemView.findViewById(R.id.member3)
            member2 =  itemView.findViewById(R.id.member2)
            member1 =  itemView.findViewById(R.id.member1)

            timeUntil =  itemView.findViewById(R.id.time_until)
            timeUntilTitle =  itemView.findViewById(R.id.time_until_title)

            dateTitle =  itemView.findViewById(R.id.date_title)
            dateUntil =  itemView.findViewById(R.id.date_until)
            dayUntil =  itemView.findViewById(R.id.day_until)



            // The default text is getTimeUntil followed by the string resource that getPluralsDays
            // picks for that number. The UNTIL_END_TIME branch overwrites it.
            dateUntil?.text = it.getTimeUntil().toString() + " " + itemView.resources.getString(getPluralsDays(it.getTimeUntil()))

            // Visible date rows and hidden countdown rows are the defaults. The COMPLETED and
            // UNTIL_START_TIME branches change them, and the other branches keep them.
            dateTitle?.visibility = View.VISIBLE
            dateUntil?.visibility = View.VISIBLE
            dayUntil?.visibility = View.VISIBLE

            timeUntil?.visibility = View.GONE
            timeUntilTitle?.visibility = View.GONE

            // Both calendars use a locale built from the app language code and its upper-case
            // form. Only their time is read later, for formatting.
            val startDate: Calendar = Calendar.getInstance(
                Locale(
                    getLanguageCode(),
                    getLanguageCodeAllCaps()
                )
            )

            val endDate: Calendar =Calendar.getInstance(
                Locale(
                    getLanguageCode(),
                    getLanguageCodeAllCaps()
                )
            )

            // start and end are in seconds, so they are multiplied by 1000 to get milliseconds. A
            // null value gives 0, which formats as the epoch moment.
            startDate.timeInMillis = (marathon.start ?: 0) * 1000
            endDate.timeInMillis = (marathon.end ?: 0) * 1000

            // Dates use the pattern of two-digit day, full month name and four-digit year, in the
            // app language.
            when(it.getDateType()){
                MarathonDateType.UNTIL_START -> {
                    dateTitle?.text = itemView.resources.getString(R.string.start_through)
                    dayUntil?.text = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(startDate.time)
                }
                // The marathon ends within hours, so the day count in dateUntil is replaced by
                // createTimeHoursFromSecond of getTimeUntil, while dayUntil shows the end date.
                MarathonDateType.UNTIL_END_TIME -> {
                    dateTitle?.text = itemView.resources.getString(R.string.end_through)
                    dateUntil?.text = createTimeHoursFromSecond(it.getTimeUntil())
                    dayUntil?.text = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(endDate.time)
                }
                MarathonDateType.UNTIL_END -> {
                    dateTitle?.text = itemView.resources.getString(R.string.end_through)
                    dayUntil?.text = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(endDate.time)
                }
                // A finished marathon hides both the date rows and the countdown rows.
                MarathonDateType.COMPLETED ->{
                    dateTitle?.visibility = View.GONE
                    dateUntil?.visibility = View.GONE
                    dayUntil?.visibility = View.GONE
                    timeUntil?.visibility = View.GONE
                    timeUntilTitle?.visibility = View.GONE
                }
                // The marathon starts within hours, so the countdown rows take the place of the
                // date rows.
                MarathonDateType.UNTIL_START_TIME ->{
                    timeUntil?.visibility = View.VISIBLE
                    timeUntilTitle?.visibility = View.VISIBLE

                    timeUntil?.text = createTimeHoursFromSecond(it.getTimeUntil())

                    dateTitle?.visibility = View.GONE
                    dateUntil?.visibility = View.GONE
                    dayUntil?.visibility = View.GONE
                }
            }

            // All four cards are reset before the loop, so a holder reused for fewer users does
            // not keep cards from an earlier bind. INVISIBLE keeps their space in the layout.
            member1CardView?.visibility = View.INVISIBLE
            member2CardView?.visibility = View.INVISIBLE
            member3CardView?.visibility = View.INVISIBLE
            member4CardView?.visibility = View.INVISIBLE

            // Three or more users fill all three avatar slots plus the counter slot
            var amount = if ((it.users?.users?.size ?: 0) < 3){
                it.users?.users?.size ?: 0
            }else{
                4
            }
            // amount is the list size when it is below three and 4 otherwise. For example, 2 users
            // fill slots 0 and 1, while 5 users fill all three avatars and the counter slot. An
            // empty or null list hides the title but keeps its space.
            membersTitle?.visibility = if (amount == 0) View.INVISIBLE else View.VISIBLE

            // Indices 0 to 2 read user i from the list. Whenever amount reaches i+1, the list
            // holds at least i+1 entries, so these reads stay in range.
            for (i in 0 until amount) {
                when (i) {
                    0 -> {
                        member1CardView?.visibility = View.VISIBLE
                        val member1Avatar = it.users?.users?.get(i)?.avatar
                        // With an avatar, the image is loaded into the avatar view. Without one,
                        // the image view is hidden and the name view shows getInitials instead.
                        // Slots 1 and 2 follow the same rule.
                        if (member1Avatar != null) {
                            member1?.visibility = View.VISIBLE
                            addImageToView(it.users?.users?.get(i)?.avatar, member1!!, width = 50)
                        } else {
                            member1?.visibility = View.INVISIBLE
                            member1Name?.text = it.users?.users?.get(i)?.getInitials()
                        }
                    }
                    1 -> {
                        member2CardView?.visibility = View.VISIBLE
                        val member2Avatar = it.users?.users?.get(i)?.avatar
                        if (member2Avatar != null) {
                            member2?.visibility = View.VISIBLE
                            addImageToView(it.users?.users?.get(i)?.avatar, member2!!, width = 50)
                        } else {
                            member2?.visibility = View.INVISIBLE
                            member2Name?.text = it.users?.users?.get(i)?.getInitials()
                        }
                    }
                    2 -> {
                        member3CardView?.visibility = View.VISIBLE
                        val member3Avatar = it.users?.users?.get(i)?.avatar
                        if (member3Avatar != null) {
                            member3?.visibility = View.VISIBLE
                            addImageToView(it.users?.users?.get(i)?.avatar, member3!!, width = 50)
                        } else {
                            member3?.visibility = View.INVISIBLE
                            member3Name?.text = it.users?.users?.get(i)?.getInitials()
                        }
                    }
                    3 -> {
                        // The counter shows only when the total count is above the three avatars:
                        // a count of 7 shows it, while a count of 3 gives GONE. Its text comes
                        // ready-made from getCount().
                        member4CardView?.visibility =
                            if ((it.users?.count ?: 0) - 3 > 0) View.VISIBLE else View.GONE
                        member4?.text = it.users?.getCount() ?: ""
                    }
                }
            }
        }
    }

}
