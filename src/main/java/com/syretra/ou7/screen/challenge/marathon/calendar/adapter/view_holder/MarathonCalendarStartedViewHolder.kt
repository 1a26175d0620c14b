/*
 * Binds one started marathon calendar day to its row. The day timestamp becomes a month name and
 * day number, a selection mark follows the user's state, and the item title and progress text are
 * shown. A task description appears only while the user is active. Views are looked up once when
 * the holder is created, while the Calendar and the result, conditions and value fields are reused
 * and overwritten on each bind. A tap either opens a training or reports the day to the listener
 * passed at construction.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendarItemType
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.models.challenge.MarathonCalendarStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.MarathonCalendarMainItemClickListener
import com.syretra.ou7.utils.getLanguageCode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarathonCalendarStartedViewHolder(
    itemView: View,
    var onClickListener: MarathonCalendarMainItemClickListener
) :
    BaseViewHolder<MarathonCalendarMainItem>(itemView) {
    private var restDayText: TextView? = itemView.findViewById(R.id.rest_day_text)
    private var description: TextView? = itemView.findViewById(R.id.name)
    private var month: TextView? = itemView.findViewById(R.id.month)
    private var points: TextView? = itemView.findViewById(R.id.second)
    private var name: TextView? = itemView.findViewById(R.id.type_name)
    private var day: TextView? = itemView.findViewById(R.id.day)
    private var selected: ImageView? = itemView.findViewById(R.id.select)

    private var date = Calendar.getInstance(Locale(getLanguageCode()))
    private var conditions: String = ""
    private var result = 0
    private var value = 0

    fun bind(item: MarathonCalendarStartedItem) {
        // inCalendar is treated as seconds and multiplied by 1000 before being set as
        // milliseconds.
        date.timeInMillis = item.day.inCalendar * 1000

        month?.text = SimpleDateFormat("MMMM", Locale(getLanguageCode())).format(date.time)

        day?.text = date.get(Calendar.DAY_OF_MONTH).toString()

        selected?.visibility = if (item.user.state) View.VISIBLE else View.GONE

        // A null or empty title hides the label; the title is still assigned either way.
        if (item.item.title.isNullOrEmpty()) {
            name?.visibility = View.GONE
        } else {
            name?.visibility = View.VISIBLE
        }

        name?.text = item.item.title

        // Progress depends only on a user result existing, with no date or activity check, but the
        // else branch below hides it for types other than ACTIVITY, CUSTOM and FREE.
        if (item.item.user?.result != null) {
            points?.visibility = View.VISIBLE
        } else {
            points?.visibility = View.GONE
        }

        when (item.item.getCalendarItemType()) {
            // completed_of gets result (0 if missing), condition text, target value and condition
            // text again, so result 4 of value 8 gives (4, c, 8, c).
            MarathonCalendarItemType.ACTIVITY, MarathonCalendarItemType.CUSTOM -> {
                result = item.item.user?.result ?: 0
                conditions = itemView.resources.getString(item.item.getConditions())
                value = item.item.value
                points?.text =
                    itemView.resources.getString(R.string.completed_of, result, conditions, value, conditions)
            }
            // FREE joins the performed text, the result (0 if absent) and the step text with
            // spaces.
            MarathonCalendarItemType.FREE -> points?.text =
                itemView.resources.getString(R.string.performed) + " " + (item.item.user?.result
                    ?: 0) + " " + itemView.resources.getString(R.string.step)
            else -> points?.visibility = View.GONE
        }

        // The description needs item.user.isActive. ACTIVITY and CUSTOM show the value, a space
        // and the text from getConditionsFull(value), while VIDEO and FREE use fixed strings.
        if (item.item != null && item.user.isActive) {
            description?.visibility = View.VISIBLE
            description?.text = when (item.item.getCalendarItemType()) {
                MarathonCalendarItemType.ACTIVITY -> {
                    item.item.value.toString() + " " + itemView.resources.getString(item.item.getConditionsFull(item.item.value))
                }
                MarathonCalendarItemType.CUSTOM -> {
                    item.item.value.toString() + " " + itemView.resources.getString(item.item.getConditionsFull(item.item.value))
                }
                MarathonCalendarItemType.VIDEO -> {
                    itemView.resources.getString(R.string.complete_any_video_workout)
                }
                MarathonCalendarItemType.FREE -> {
                    itemView.resources.getString(R.string.norm_without_purpose)
                }
                else -> itemView.resources.getString(R.string.empty_string)
            }
        } else {
            description?.visibility = View.GONE
        }

        // Reports the day index followed by the localized den string, plus the day description.
        // Today's training task (VIDEO, value = training id, condition = its category) opens it.
        itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A condition of 0 skips the training screen and falls back to onClick even for
                // VIDEO items.
                if (item.item.getCalendarItemType() == MarathonCalendarItemType.VIDEO && item.item.condition != 0)
                    onClickListener.openTrainingItemActivity(item.item.value, item.item.condition)
                else onClickListener.onClick("${item.day.inIndex} ${itemView.resources.getString(R.string.den)}",item.description)
            }
        })

    }
}
