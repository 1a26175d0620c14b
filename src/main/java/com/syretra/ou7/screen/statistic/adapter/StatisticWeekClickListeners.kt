/*
 * Receives the tapped weekday tab index, or a tap on the calendar.
 */
package com.syretra.ou7.screen.statistic.adapter

interface StatisticWeekClickListeners {
    fun onDayClick(position: Int)
    fun onCalendarClick()
}
