/*
 * Draws the large step ring for one day and switches between loading, settings and ring views.
 * bind looks up its views, wires the settings and permission buttons to OnStepsClickListener and
 * applies the RingsState. If an item is given, it also shows the step count and date and rebuilds
 * the DecoView arcs against the user's daily step norm from App.prefs. The step arc starts at the
 * old step count and animates to the new one, both wrapped by the norm, and a full ring is added
 * first once the norm is reached.
 */
package com.syretra.ou7.screen.activity.adapter

import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.RingsState
import com.syretra.ou7.models.activity.UserActivityBigRing
import com.syretra.ou7.screen.activity.adapter.listeners.OnStepsClickListener
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode
import java.text.SimpleDateFormat
import java.util.Locale

class ActivityStepsViewHolder(itemView: View, private var onStepsClickListener: OnStepsClickListener) :
    BaseViewHolder<List<UserActivityBigRing>>(itemView) {
    private var title: TextView? = null
    private var itemRing: ConstraintLayout? = null
    private var decoView: DecoView? = null
    private var steps: TextView? = null
    private var weekDay: TextView? = null

    private var ringsPlaceHolder: ConstraintLayout? = null
    private var ringPreview: ImageView? = null

    private var interpolator = DecelerateInterpolator()
    /**
     * Day and month only, in the app language; the item's day is in seconds and is scaled to
     * milliseconds before formatting.
     */
    private var formater = SimpleDateFormat("dd MMMM", Locale(getLanguageCode()))
    private var settingsButton: TextView? = null
    private var ringsLoading: TextView? = null
    private var ringsSettings: ImageView? = null
    /**
     * Daily step norm, read at construction and again on each bind with an item, so a changed
     * setting shows on the next bind.
     */
    var max = App.prefs.userStepNorm


    fun bind(item: UserActivityBigRing?, ringState: RingsState) {
        title = itemView.findViewById(R.id.title)
        itemRing = itemView.findViewById(R.id.item)
        ringsPlaceHolder = itemView.findViewById(R.id.rings_place_holder)
        ringPreview = itemView.findViewById(R.id.ring_preview)
        ringsLoading = itemView.findViewById(R.id.rings_loading)

        ringsSettings = itemView.findViewById(R.id.rings_settings)
        ringsSettings?.setOnClickListener {
            onStepsClickListener.onGetPermissionsClick()
        }

        settingsButton = itemView.findViewById(R.id.settings)
        settingsButton?.setOnClickListener {
            onStepsClickListener.onSettingsClick()
        }

        // Half a turn around the view centre every 5 seconds, repeated without end at constant
        // speed; it runs on the preview only while loading.
        val anim = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        anim.duration = 5000
        anim.repeatMode = Animation.RESTART
        anim.repeatCount = Animation.INFINITE
        anim.interpolator = LinearInterpolator()

        // States not listed here leave every visibility as it was after the previous bind.
        when (ringState) {
            RingsState.LOADING -> {
                itemRing?.visibility = View.GONE
                ringsPlaceHolder?.visibility = View.VISIBLE
                ringPreview?.startAnimation(anim)
            }
            RingsState.SETTINGS_VISIBLE -> {
                ringsSettings?.visibility = View.VISIBLE
                ringsLoading?.visibility = View.GONE
            }
            RingsState.SHOW_RINGS -> {
                itemRing?.visibility = View.VISIBLE
                ringsPlaceHolder?.visibility = View.GONE
                ringPreview?.clearAnimation()
            }
            else -> {
            }
        }

        item?.let {
            max = App.prefs.userStepNorm

            steps = itemView.findViewById(R.id.steps)
            steps?.text = "${item.steps}"

            weekDay = itemView.findViewById(R.id.weekDay)
            weekDay?.text = "${formater.format(item.day * 1000L)}"

            decoView = itemView.findViewById(R.id.dynamicArcView)
            // The view is reused between binds, so it is reset and emptied before the new series
            // are added.
            decoView?.executeReset()
            decoView?.deleteAll()
            decoView?.setVertGravity(DecoView.VertGravity.GRAVITY_VERTICAL_FILL)
            decoView?.setHorizGravity(DecoView.HorizGravity.GRAVITY_HORIZONTAL_FILL)
            // Both values wrap at the norm: with max 10000, steps 12500 gives toMove 2500, and
            // stepsOld 9000 gives backLight 9000.
            val toMove = item.steps % max
            val backLight = item.stepsOld % max
            // Once the norm is reached, a complete ring filled to max is added before the wrapped
            // step arc.
            if (item.steps >= max) {
                val series5 = SeriesItem.Builder(
                    Color.parseColor("#13426A"),
                    Color.parseColor("#13426A"),
                    Color.parseColor("#0080ff")
                )
                    .setRange(0f, max.toFloat(), max.toFloat())
                    .setInterpolator(interpolator)
                    .setLineWidth(55f)
                    .setSpinDuration(1000)
                    .setShowPointWhenEmpty(false)//todo blur
                    .setSpinClockwise(true)
                    .setCapRounded(false)
                    .build()

                decoView?.addSeries(series5)
            }

            val series4 = SeriesItem.Builder(
                Color.parseColor("#0080ff"),
                Color.parseColor("#00db59") //todo blur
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
            val index4 = decoView?.addSeries(series4)
            // addSeries returns the series index; it is null only when the DecoView was not found,
            // and then no animation is started.
            index4?.let { decoView?.moveTo(it, toMove.toFloat()) }
        }
    }
}
