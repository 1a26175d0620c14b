/*
 * Binds one meal card with its logo, name, type, calories and time. It dims the card and shows a
 * cover once 30 minutes have passed since the meal's time.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

import java.util.Calendar
import java.util.TimeZone

class MealItemViewHolder(itemView: View) : BaseViewHolder<Meal>(itemView) {

    override fun bind(item: Meal, position: Int) {
        // This is epoch seconds; the time zone given does not change timeInMillis. item.time is
        // compared in the same unit.
        val currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).timeInMillis / 1000

        cover = itemView?.findViewById(R.id.cover)
        // The 1800-second window works like this: with item.time = 1000, a currentTime of 2799
        // keeps the card plain at alpha 1. At 2800 or later the cover shows and alpha drops to
        // 0.7. The two checks are exact complements, so the cover and the dimming always switch
        // together.
        cover?.isVisible = currentTime >= item.time + (30 * 60)

        layout = itemView?.findViewById(R.id.layout)
        layout?.alpha = if (currentTime < item.time + (30 * 60)) 1f else 0.7f

        logo = itemView?.findViewById(R.id.logo)
        logo?.let { addImageToView(item.logo, it) }

        name = itemView?.findViewById(R.id.name)
        name?.text = item.name

        type = itemView?.findViewById(R.id.type)
        type?.text = item.type

        kcall = itemView?.findViewById(R.id.kcall)
        kcall?.text = item.getKcall()

        time = itemView?.findViewById(R.id.time)
        time?.text = item.getTime()
    }

    private var logo: ImageView? = null
    private var name: TextView? = null
    private var type: TextView? = null
    private var kcall: TextView? = null
    private var time: TextView? = null
    private var cover: View? = null
    private var layout: ConstraintLayout? = null
}
