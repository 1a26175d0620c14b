/*
 * Callbacks for a training-history row tap and for starting a training.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnTrainingHistoryClickListener {

    fun onTrainingClick(
            position: Int
    )

    fun onStartTrainingClick()
}
