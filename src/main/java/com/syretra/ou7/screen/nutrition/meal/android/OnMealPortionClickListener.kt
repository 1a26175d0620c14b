package com.syretra.ou7.screen.nutrition.meal.android

/**
 * Interface for handling portion click events on meals.
 */
interface OnMealPortionClickListener {
    /**
     * Called when the add button is clicked to increase the portion size.
     */
    fun addPortion()

    /**
     * Called when the remove button is clicked to decrease the portion size.
     */
    fun removePortion()
}
