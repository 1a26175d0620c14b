/*
 * Callback for a tap on a meal item, given its adapter position.
 */
package com.syretra.ou7.screen.nutrition.main.adapter.listeners

interface OnMealClickListener {
    fun onMealClick(position: Int)
}
