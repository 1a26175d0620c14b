/*
 * Binds a row holding two purchase buttons, one for the day and one for the week, each forwarding
 * its click to the matching listener method. Both buttons are hidden whenever the meal list passed
 * to bind is empty.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnDayFoodPurchaseClickListener

class DayFoodPurchaseButtonViewHolder(
    itemView: View,
    private val onDayFoodPurchaseClickListener: OnDayFoodPurchaseClickListener
) : BaseViewHolder<List<Any>>(itemView) {

    private var day: AppCompatButton? = null
    private var week: AppCompatButton? = null

    /**
     * Views and listeners are looked up and set again on each bind. Only whether the list is empty
     * matters here; its contents are not read.
     */
    fun bind(listData: List<Meal>) {
        day = itemView?.findViewById(R.id.day)
        day?.setOnClickListener {
            onDayFoodPurchaseClickListener.onDayFoodPurchaseClick()
        }
        week = itemView?.findViewById(R.id.week)
        week?.setOnClickListener {
            onDayFoodPurchaseClickListener.onWeekFoodPurchaseClick()
        }

        day?.isVisible = listData.isNotEmpty()
        week?.isVisible = listData.isNotEmpty()
    }
}
