/*
 * Callback for a tap on a day item, given its adapter position.
 */
package com.syretra.ou7.screen.nutrition.main.adapter.listeners

interface OnDayClickListener {
    fun onDayClick(position: Int)
}
