/*
 * Shows one day of a custom training program as a list row. `bind` turns the item's date from
 * seconds into a shared `Calendar` and fills in the month name and day number. It then chooses
 * between two layouts. A training day shows the description, time, training name and done checkbox
 * on a colored badge. A rest day hides those views and shows the rest text on a plain badge.
 */
package com.syretra.ou7.screen.training.program

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.extension.isToday
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ProgramViewHolder(itemView: View) : BaseViewHolder<CustomProgramTraining>(itemView) {

    /**
     * Reused by every `bind` call: `bind` overwrites it first, so no date carries over from the
     * previous row.
     */
    private var date: Calendar = Calendar.getInstance(Locale(getLanguageCode()))

    private var restDayText: TextView? = itemView?.findViewById(R.id.rest_day_text)
    private var name: TextView? = itemView?.findViewById(R.id.name)
    private var month: TextView? = itemView?.findViewById(R.id.month)
    private var time: TextView? = itemView?.findViewById(R.id.second)
    private var day: TextView? = itemView?.findViewById(R.id.day)
    private var type: TextView? = itemView?.findViewById(R.id.type_name)
    private var selected: CheckBox? = itemView?.findViewById(R.id.select)

    override fun bind(item: CustomProgramTraining, position: Int) {
        // `item.date` is in seconds; for example 1,000 becomes 1,000,000 ms. A null date throws
        // here before any view is touched.
        date.timeInMillis = item.date!!.toLong() * 1000L

        month?.let {
            // The "MMMM" pattern gives the full month name in the app's language locale.
            it.text = SimpleDateFormat("MMMM", Locale(getLanguageCode())).format(date.time)
        }
        day?.let {
            it.text = date.get(Calendar.DAY_OF_MONTH).toString()
        }

        // Both branches set every visibility and badge style because holders are recycled. A row
        // last bound as a rest day would otherwise keep its training views hidden.
        if (item.training != null) {
            restDayText?.visibility = View.GONE
            name?.visibility = View.VISIBLE
            time?.visibility = View.VISIBLE
            type?.visibility = View.VISIBLE
            selected?.visibility = View.VISIBLE
            name?.text = item.training!!.description
            time?.text = item.training!!.time
            type?.text = item.training!!.name
            selected?.isChecked = item.done

            day?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            month?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            // Only a training day falling on today gets the warm gradient; other training days get
            // the blue one.
            if (date.isToday()) {
                day?.background = ContextCompat.getDrawable(itemView.context, R.drawable.gradient_pink_red_tangerine)
            } else {
                day?.background = ContextCompat.getDrawable(itemView.context, R.drawable.gradient_deep_sky_blue_neon_blue)
            }
        } else {
            // A rest day gets a white badge with black day text and a dimmer month label.
            restDayText?.visibility = View.VISIBLE
            name?.visibility = View.GONE
            time?.visibility = View.GONE
            type?.visibility = View.GONE
            selected?.visibility = View.GONE
            day?.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_white)
            day?.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            month?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white30))
        }

    }
}
