/*
 * Renders one day cell of a horizontal day strip from a NutritionDay. It fades cells that are not
 * clickable, shows the day of month and the weekday text, and swaps the background for the
 * selected day. The formatter and the Calendar are created once per holder and reused on every
 * bind, so each bind only overwrites the Calendar's time.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.nutrition.NutritionDay
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class NutritionDayViewHolder(itemView: View) : BaseViewHolder<NutritionDay>(itemView) {

    private var bg: View? = null
    private var steps: TextView? = null
    private var weekDay: TextView? = null

    var max = App.prefs.userStepNorm

    /**
     * The "dd" pattern gives a two-digit day of month, so day 5 shows as "05".
     */
    private var formater: SimpleDateFormat = SimpleDateFormat("dd", Locale(getLanguageCode()))

    private var date: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getMidnight()

    override fun bind(item: NutritionDay, position: Int) {
        // Days that are not clickable stay visible but drop to 30% opacity.
        itemView.alpha = if (item.isClickable)  1f else 0.3f
        max = App.prefs.userStepNorm
        // day is stored in seconds
        date.timeInMillis = item.day * 1000L
        steps = itemView.findViewById(R.id.steps)
        steps?.text = formater.format(date.time)

        bg = itemView.findViewById(R.id.bg)
        // Both branches set a drawable, so a recycled cell never keeps the highlight of a
        // previously selected day.
        bg?.background = if (item.isSelected) ContextCompat.getDrawable(itemView.context, R.drawable.bg_white30_radius22)  else ContextCompat.getDrawable(itemView.context, R.drawable.bg_white5_radius22)

        weekDay = itemView.findViewById(R.id.weekDay)
        weekDay?.text = item.dayOfWeek
    }
}
