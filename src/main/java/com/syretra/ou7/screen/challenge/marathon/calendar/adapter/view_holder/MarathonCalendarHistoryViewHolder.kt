/*
 * Binds one history calendar item to its row, showing the date, month name, selection mark,
 * optional name and earned points. A tap sends a day label and the item's description to the
 * shared listener. Every view is looked up once and may be absent from the layout, so each is
 * updated null-safely.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendarHistoryItem
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.MarathonCalendarMainItemClickListener
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getPluralsPoints
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarathonCalendarHistoryViewHolder(
    itemView: View,
    var onClickListener: MarathonCalendarMainItemClickListener
) :
    BaseViewHolder<MarathonCalendarMainItem>(itemView) {
    /**
     * There is one Calendar per holder, and every bind overwrites it, so a recycled row never
     * keeps an old date.
     */
    private val date: Calendar = Calendar.getInstance(Locale(getLanguageCode()))
    private val restDayText: TextView? = itemView.findViewById(R.id.rest_day_text)
    private val month: TextView? = itemView.findViewById(R.id.month)
    private val points: TextView? = itemView.findViewById(R.id.second)
    private val name: TextView? = itemView.findViewById(R.id.type_name)
    private val day: TextView? = itemView.findViewById(R.id.day)
    private val selected: ImageView? = itemView.findViewById(R.id.select)

    fun bind(item: MarathonCalendarHistoryItem) {
        // inCalendar holds seconds
        date.timeInMillis = item.day.inCalendar * 1000
        month?.let {
            // The full month name uses the app language and the device's default time zone.
            it.text = SimpleDateFormat("MMMM", Locale(getLanguageCode())).format(date.time)
        }
        day?.let { it.text = date[Calendar.DAY_OF_MONTH].toString() }
        selected?.visibility = if (item.user.state) View.VISIBLE else View.GONE
        if (item.name.isNullOrEmpty()) name?.visibility = View.GONE else name?.visibility = View.VISIBLE
        name?.text = item.name
        // The text is the point count, a space, then the string whose resource id getPluralsPoints
        // picks for that count.
        points?.text =
            "${item.user.points} ${itemView.resources.getString(getPluralsPoints(item.user.points))}"
        // The title passed to onClick is the day's inIndex followed by the R.string.den text. The
        // description is passed unchanged.
        itemView?.setOnClickListener { onClickListener.onClick("${item.day.inIndex} ${itemView.resources.getString(R.string.den)}", item.description) }
    }
}
