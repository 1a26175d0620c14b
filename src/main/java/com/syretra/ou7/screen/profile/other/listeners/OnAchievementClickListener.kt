/*
 * Callbacks for an achievement list: a tap on the item at a given position, or on a "more"
 * control.
 */
package com.syretra.ou7.screen.profile.other.listeners

interface OnAchievementClickListener {
    fun onItemClick(position: Int)
    fun onMoreClick()
}
