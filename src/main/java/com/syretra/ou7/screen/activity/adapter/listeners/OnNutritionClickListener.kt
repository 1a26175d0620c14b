/*
 * Two no-argument callbacks, one for creating and one for showing.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnNutritionClickListener {

    fun onCreateClick()

    fun onShowClick()
}
