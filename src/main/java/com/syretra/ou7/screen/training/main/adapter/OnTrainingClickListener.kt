/*
 * Callbacks for a training row tap by position and for a more-trainings tap.
 */
package com.syretra.ou7.screen.training.main.adapter

interface OnTrainingClickListener {
    fun onItemTrainingClick(position: Int)
    fun onMoreTrainingClick()
}
