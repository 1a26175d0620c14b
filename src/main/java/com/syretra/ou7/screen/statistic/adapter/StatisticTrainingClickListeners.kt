/*
 * Receives the position of a tapped item in the training history list.
 */
package com.syretra.ou7.screen.statistic.adapter

interface StatisticTrainingClickListeners {
    fun onTrainingClick(position: Int)
}
