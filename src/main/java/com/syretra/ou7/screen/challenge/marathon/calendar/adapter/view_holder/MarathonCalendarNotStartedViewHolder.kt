/*
 * Binds one not-started marathon calendar day to its row. It converts the day's timestamp into a
 * month name and day number, shows the item name, and builds a task description from the calendar
 * type. Progress is shown only for active items on today's date. All view lookups happen inside
 * bind, so the TextView fields stay null until the first bind. The Calendar and the result,
 * conditions and value fields are reused and overwritten on each bind, and a tap forwards the day
 * label and description to the listener given at construction.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder

import android.view.View
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendarItemType
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.models.challenge.MarathonCalendarNotStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.MarathonCalendarMainItemClickListener
import com.syretra.ou7.utils.getLanguageCode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarathonCalendarNotStartedViewHolder(itemView: View, var onClickListener: MarathonCalendarMainItemClickListener) :
    BaseViewHolder<MarathonCalendarMainItem>(itemView) {
    private var restDayText: TextView? = null
    private var description: TextView? = null
    private var month: TextView? = null
    private var points: TextView? = null
    private var name: TextView? = null
    private var day: TextView? = null

    /**
     * One Calendar per holder, created with the app language locale; each bind only overwrites its
     * time, so nothing from the previous item survives.
     */
    private var date = Calendar.getInstance(Locale(getLanguageCode()))
    private var conditions: String = ""
    private var result = 0
    private var value = 0

    fun bind(item: MarathonCalendarNotStartedItem) {
        // Views are looked up on every bind rather than once in the constructor.
        restDayText = itemView.findViewById(R.id.rest_day_text)
        description = itemView.findViewById(R.id.name)
        month = itemView.findViewById(R.id.month)
        points = itemView.findViewById(R.id.second)
        name = itemView.findViewById(R.id.type_name)
        day = itemView.findViewById(R.id.day)
        // inCalendar is treated as seconds, so 1700000000 becomes 1700000000000 ms.
        date.timeInMillis = item.day.inCalendar * 1000
        // The month name uses the app language and the default time zone.
        month?.text = SimpleDateFormat("MMMM", Locale(getLanguageCode())).format(date.time)
        day?.text = date.get(Calendar.DAY_OF_MONTH).toString()
        // A null or empty name hides the label, but the text is still assigned, so a recycled row
        // never keeps an old name.
        if (item.name.isNullOrEmpty()) {
            name?.visibility = View.GONE
        } else {
            name?.visibility = View.VISIBLE
        }
        name?.text = item.name
        if (item.item == null) {
            description?.visibility = View.GONE
        } else {
            description?.visibility = View.VISIBLE
            // ACTIVITY and CUSTOM show the value, a space and the resource chosen by
            // getConditionsFull(value), so value 10 gives "10 " followed by that text; unknown
            // types get the empty string resource.
            description?.text = when (item.item!!.getCalendarItemType()) {
                MarathonCalendarItemType.ACTIVITY -> {
                    item.item!!.value.toString() + " " + itemView.resources.getString(item.item!!.getConditionsFull(item.item!!.value))
                }
                MarathonCalendarItemType.CUSTOM -> {
                    item.item!!.value.toString() + " " + itemView.resources.getString(item.item!!.getConditionsFull(item.item!!.value))
                }
                MarathonCalendarItemType.VIDEO -> {
                    itemView.resources.getString(R.string.complete_any_video_workout)
                }
                MarathonCalendarItemType.FREE -> {
                    itemView.resources.getString(R.string.norm_without_purpose)
                }
                else -> {
                    itemView.resources.getString(R.string.empty_string)
                }
            }
        }
        // Progress is first made visible only when a user result exists and the item's day of year
        // equals today's; the branches below can still hide it.
        if (item.item?.user?.result != null && date.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance()
                .get(Calendar.DAY_OF_YEAR)){
            points?.visibility = View.VISIBLE
        } else {
            points?.visibility = View.GONE
        }

        // isActive is compared with true, so null counts as inactive. completed_of receives
        // result, condition text, target value and condition text again: result 3 and value 10
        // give (3, c, 10, c), with missing numbers as 0.
        if (item.isActive == true && (item.item?.getCalendarItemType() == MarathonCalendarItemType.ACTIVITY || item.item?.getCalendarItemType() == MarathonCalendarItemType.CUSTOM)) {

                result = item.item?.user?.result ?: 0
                conditions = itemView.resources.getString(item.item?.getConditions() ?: R.string.empty_string)
                value = item.item?.value ?: 0
                points?.text = itemView.resources.getString(R.string.completed_of, result, conditions, value, conditions)
            } else if (item.isActive == true && (item.item?.getCalendarItemType() == MarathonCalendarItemType.FREE)) {
                points?.text =
                    itemView.resources.getString(R.string.performed) + " " + (item.item?.user?.result
                        ?: 0) + " " + itemView.resources.getString(R.string.step)
            } else {
                // Inactive items and other types hide progress even if the check above showed it.
                points?.visibility = View.GONE
        }

        if (item.isActive == true && (item.item?.getCalendarItemType() == MarathonCalendarItemType.ACTIVITY || item.item?.getCalendarItemType() == MarathonCalendarItemType.CUSTOM)) {

            result = item.item?.user?.result ?: 0
            conditions = itemView.resources.getString(item.item?.getConditions() ?: R.string.empty_string)
            value = item.item?.value ?: 0
            points?.text = itemView.resources.getString(R.string.completed_of, result, conditions, value, conditions)
        } else if (item.isActive == true && (item.item?.getCalendarItemType() == MarathonCalendarItemType.FREE)) {
            points?.text =
                itemView.resources.getString(R.string.performed) + " " + (item.item?.user?.result
                    ?: 0) + " " + itemView.resources.getString(R.string.step)
        } else {
            points?.visibility = View.GONE
        }


        // Each bind replaces the listener with one capturing this item, which reports the day
        // index followed by the den string, plus item.description.
        itemView?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onClickListener.onClick("${item.day.inIndex} ${itemView.resources.getString(R.string.den)}", item.description)
            }
        })

    }
}
