/*
 * Callback for a tap on a custom training row, given its adapter position.
 */
package com.syretra.ou7.screen.training.main.adapter

interface OnCustomTrainingClickListener {
    fun onItemCustomTrainingClick(position: Int)
}
