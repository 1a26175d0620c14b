/*
 * Receives the index of the period tab the user has just selected.
 */
package com.syretra.ou7.screen.statistic.adapter

interface StatisticPeriodClickListeners {
    fun onPeriodClick(position: Int)
}
