/*
 * Draws a day's step ring with DecoView and labels it with a weekday name and the step count. Each
 * bind resets the chart and rebuilds it from scratch. It can add a full-ring background when the
 * norm is reached, then adds a progress arc for the steps that go past whole laps of the norm.
 * Only at position 6 does the arc animate from the old step count to the new one.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.graphics.Color
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.TextView
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ActivityRingViewHolder(itemView: View) : BaseViewHolder<UserActivityRing>(itemView) {

    private var decoView: DecoView? = null
    /**
     * Starts from the saved step norm and is read again on each bind, so a changed norm takes
     * effect on the next rebind; it must not be zero, because Int % 0 throws.
     */
    var max: Int = App.prefs.userStepNorm

    private var steps: TextView? = null
    private var weekDay: TextView? = null

    private var interpolator: Interpolator = DecelerateInterpolator()

    /**
     * Prints the full weekday name in the app's language code, using the same fixed GMT+5 zone as
     * the calendar so both agree on the day.
     */
    private var formater = SimpleDateFormat("EEEE", Locale(getLanguageCode())).apply { timeZone = TimeZone.getTimeZone("GMT+5") }
    /**
     * Kept as a field, so each bind changes the same calendar instance and only overwrites the
     * fields it sets.
     */
    private var date = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))

    override fun bind(item: UserActivityRing, position: Int) {
        max = App.prefs.userStepNorm

        steps = itemView.findViewById(R.id.steps)
        steps?.text = item.steps.toString()

        weekDay = itemView.findViewById(R.id.weekDay)

        // item.dayOfWeek is written into DAY_OF_YEAR, and the year and time of day stay as they
        // are; for example 10 moves the calendar to the 10th day of its year, and that date's
        // weekday is shown.
        date[Calendar.DAY_OF_YEAR] = item.dayOfWeek
        weekDay?.text = formater.format(date.time)

        decoView = itemView.findViewById(R.id.dynamicArcView)

        // Clearing old series keeps a recycled holder from drawing the previous item's arcs under
        // the new ones.
        decoView?.executeReset()
        decoView?.deleteAll()

        decoView?.setVertGravity(DecoView.VertGravity.GRAVITY_VERTICAL_FILL)
        decoView?.setHorizGravity(DecoView.HorizGravity.GRAVITY_HORIZONTAL_FILL)

        // Remainder within the current lap of the norm; with max 10000, steps 12500 gives 2500 and
        // stepsOld 3000 gives 3000.
        val toMove = (item.steps % max)
        val backLight = (item.stepsOld % max)
        // Once the norm is reached, a ring filled to item.max is added before the progress arc, so
        // the remainder arc sits on a completed ring.
        if (item.steps >= max){
            val series1 = SeriesItem.Builder(
                Color.parseColor("#13426A")
                , Color.parseColor("#13426A")
                , Color.parseColor("#0080ff")
            )
                .setRange(0f, item.max.toFloat(), item.max.toFloat())
                .setInterpolator(interpolator)
                .setLineWidth(55f)
                .setSpinDuration(1000)
                .setShowPointWhenEmpty(false)
                .setSpinClockwise(true)
                .setCapRounded(false)
                .build()

            decoView?.addSeries(series1)
        }

        // At position 6 the arc is built at the old remainder and then moved to the new one, so
        // with the numbers above it animates from 3000 to 2500. Other positions are built directly
        // at toMove.
        if (position == 6){
            val series2 = SeriesItem.Builder(
                Color.parseColor("#0080ff")
                , Color.parseColor("#00db59")
            )
                .setRange(0f, max.toFloat(), backLight.toFloat())
                .setInterpolator(interpolator)
                .setLineWidth(55f)
                .setSpinDuration(1000)
                .setSpinClockwise(true)
                .setShowPointWhenEmpty(false)
                .setCapRounded(true)
                .setShadowColor(Color.parseColor("#19000000"))
                .build()

            // addSeries returns the series index that moveTo needs. If decoView is null, the move
            // is skipped.
            decoView?.addSeries(series2)?.let { index ->
                decoView?.moveTo(index, toMove.toFloat())
            }
        } else {
            val series2 = SeriesItem.Builder(
                Color.parseColor("#0080ff")
                , Color.parseColor("#00db59")
            )
                .setRange(0f, max.toFloat(), toMove.toFloat())
                .setInterpolator(interpolator)
                .setLineWidth(55f)
                .setSpinDuration(1000)
                .setSpinClockwise(true)
                .setShowPointWhenEmpty(false)
                .setCapRounded(true)
                .setShadowColor(Color.parseColor("#19000000"))
                .build()

            decoView?.addSeries(series2)
        }
    }
}
