/*
 * Callbacks for buying food for either the current day or the whole week.
 */
package com.syretra.ou7.screen.nutrition.main.adapter.listeners

interface OnDayFoodPurchaseClickListener {
    fun onDayFoodPurchaseClick()

    fun onWeekFoodPurchaseClick()
}
