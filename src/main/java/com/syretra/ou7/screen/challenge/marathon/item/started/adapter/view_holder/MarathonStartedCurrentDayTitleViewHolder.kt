/*
 * Binds the header for one marathon day: the month name, the day of the month, a marker for the
 * user's state and a numbered day label. The views are found once in init. The Calendar in date is
 * reused on every bind and overwritten with the day's timestamp.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendar
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getPluralsDaysWithNumber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarathonStartedCurrentDayTitleViewHolder(itemView: View) : BaseViewHolder<MarathonStartedItem>(itemView) {

    private var restDayText: TextView? = null
    private var name: TextView? = null
    private var month: TextView? = null
    private var points: TextView? = null
    private var description: TextView? = null
    private var day: TextView? = null
    private var selected: ImageView? = null

    init {
        restDayText = itemView.findViewById<TextView>(R.id.rest_day_text)
        name = itemView.findViewById<TextView>(R.id.name)
        month = itemView.findViewById<TextView>(R.id.month)
        points = itemView.findViewById<TextView>(R.id.second)
        description = itemView.findViewById<TextView>(R.id.type_name)
        day = itemView.findViewById<TextView>(R.id.day)
        selected = itemView.findViewById<ImageView>(R.id.select)
    }

    /**
     * Although it is declared after init, it is set during construction, before any bind.
     */
    private var date = Calendar.getInstance(Locale(getLanguageCode()))

    fun bind(item: MarathonCalendar) {
        // inCalendar holds seconds, so 1000 * gives milliseconds; for example, 86400 becomes
        // 86400000, one day after the epoch.
        date.timeInMillis = 1000 * item.day.inCalendar
        // The month name uses the app language.
        month?.text = SimpleDateFormat("MMMM", Locale(getLanguageCode())).format(date.time)
        day?.text = date.get(Calendar.DAY_OF_MONTH).toString()
        // The marker shows only when the user's state is true.
        selected?.visibility = if (item.user.state) View.VISIBLE else View.GONE
        // inIndex both picks the plural resource and fills in its number argument.
        name?.text =  itemView.resources.getString(
            getPluralsDaysWithNumber(item.day.inIndex), item.day.inIndex
        )
    }
}
