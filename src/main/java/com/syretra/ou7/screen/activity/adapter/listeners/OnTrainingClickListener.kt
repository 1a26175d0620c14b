/*
 * Callback reporting a tap on a training item by its position.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnTrainingClickListener {

    fun onTrainingClick(
            position: Int
    )
}
