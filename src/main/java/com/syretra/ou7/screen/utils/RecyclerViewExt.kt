/*
 * Attaches one SingleScrollDirectionEnforcer instance to this RecyclerView as both its item-touch
 * listener and its scroll listener.
 */
package com.syretra.ou7.screen.utils

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.enforceSingleScrollDirection() {
    val enforcer = SingleScrollDirectionEnforcer()
    addOnItemTouchListener(enforcer)
    addOnScrollListener(enforcer)
}
