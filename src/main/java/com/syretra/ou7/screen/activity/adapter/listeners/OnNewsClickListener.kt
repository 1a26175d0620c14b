/*
 * Callback reporting a tap on a news item by its position.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnNewsClickListener {

    fun onNewsClick(
        position: Int
    )
}
