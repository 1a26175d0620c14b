/*
 * Draws one day cell of a week strip: a small DecoView step ring, the day of month, the weekday
 * label and a selection background. item.day is a Unix time in seconds, used both to dim days that
 * have not yet passed and to format the date in GMT+5. The ring follows the same scheme as the
 * large daily ring: the chart is reset, a full ring is added once the norm is reached, and a thin
 * arc shows steps modulo the norm, with no animation from an old value.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.UserActivitySmallRing
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ActivityRingWeekViewHolder(itemView: View) : BaseViewHolder<UserActivitySmallRing>(itemView) {

    private var decoView: DecoView? = null
    var max: Int = App.prefs.userStepNorm

    private var steps: TextView? = null
    private var weekDay: TextView? = null
    private var bg: View? = null

    private var formater = SimpleDateFormat("dd", Locale(getLanguageCode())).apply { timeZone = TimeZone.getTimeZone("GMT+5") }
    private var date = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))

    override fun bind(item: UserActivitySmallRing, position: Int) {

        // Converts item.day from seconds to milliseconds; a day stamp at or after now is dimmed.
        // The else branch restores full opacity on recycled holders.
        if (Date().time <= item.day.toLong()*1000L){
            itemView.alpha = 0.3f
        } else {
            itemView.alpha = 1f
        }

        // Read again each bind so a changed norm applies; it must not be zero for the % below.
        max = App.prefs.userStepNorm
        date.timeInMillis = item.day.toLong()*1000L

        steps = itemView.findViewById(R.id.steps)
        // The steps view shows the two-digit day of month from the "dd" format, not a step count.
        steps?.text = formater.format(date.time)

        bg = itemView.findViewById(R.id.bg)
        // Selected and unselected cells get different backgrounds, set on every bind so recycling
        // cannot keep the wrong one.
        bg?.background = if (item.isSelected){
            ContextCompat.getDrawable(itemView.context, R.drawable.bg_white30_radius22)
        } else {
            ContextCompat.getDrawable(itemView.context, R.drawable.bg_white5_radius22)
        }

        weekDay = itemView.findViewById(R.id.weekDay)
        weekDay?.text = item.dayOfWeek

        decoView = itemView.findViewById(R.id.dynamicArcView)

        // The reset and deleteAll calls remove series left over from the holder's previous item.
        decoView?.executeReset()
        decoView?.deleteAll()

        decoView?.setVertGravity(DecoView.VertGravity.GRAVITY_VERTICAL_FILL)
        decoView?.setHorizGravity(DecoView.HorizGravity.GRAVITY_HORIZONTAL_FILL)

        // For example, max 8000 and steps 9000 give 1000, so the arc shows 1000 out of 8000 on top
        // of a full ring.
        val toMove = (item.steps % max)

        // Unlike the daily ring, this full ring uses the saved norm max, not a value carried on
        // the item.
        if (item.steps >= max){
            val series1 = SeriesItem.Builder(
                Color.parseColor("#13426A")
                , Color.parseColor("#13426A")
                , Color.parseColor("#0080ff")
            )
                .setRange(0f, max.toFloat(), max.toFloat())
                .setLineWidth(6f)
                .setSpinDuration(1000)
                .setShowPointWhenEmpty(false)
                .setSpinClockwise(true)
                .setCapRounded(false)
                .build()

            decoView?.addSeries(series1)
        }

        val series2 = SeriesItem.Builder(
            Color.parseColor("#0080ff")
            , Color.parseColor("#00db59")
        )
            .setRange(0f, max.toFloat(), toMove.toFloat())
            .setLineWidth(6f)
            .setSpinDuration(1000)
            .setSpinClockwise(true)
            .setShowPointWhenEmpty(false)
            .setCapRounded(true)
            .setShadowColor(Color.parseColor("#19000000"))
            .build()

        decoView?.addSeries(series2)
    }
}
