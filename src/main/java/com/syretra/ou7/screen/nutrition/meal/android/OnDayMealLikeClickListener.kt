package com.syretra.ou7.screen.nutrition.meal.android

/**
 * Interface for handling like click events on meals.
 */
interface OnDayMealLikeClickListener {
    /**
     * Called when a meal like button is clicked.
     *
     * @param like Indicates whether the meal is liked (true) or unliked (false).
     */
    fun onLikeClick(like: Boolean)
}
