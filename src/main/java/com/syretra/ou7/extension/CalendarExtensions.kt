/*
 * Calendar helpers for day checks and a Monday-first weekday index (0 = Monday … 6 = Sunday).
 */
package com.syretra.ou7.extension

import java.util.Calendar

/**
 * Mutates and returns the same instance. Milliseconds are left unchanged.
 */
fun Calendar.getMidnight(): Calendar {
    this[Calendar.HOUR_OF_DAY] = 0
    this[Calendar.MINUTE] = 0
    this[Calendar.SECOND] = 0
    return this
}

fun Calendar.isToday(): Boolean {
    val today = Calendar.getInstance()

    return get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
            get(Calendar.YEAR) == today.get(Calendar.YEAR)
}

/**
 * Sunday falls to the else branch and maps to 6.
 */
fun Calendar.getDayOfWeekFromMonday() = when (get(Calendar.DAY_OF_WEEK)) { // convert to firstday monday
    Calendar.MONDAY -> 0
    Calendar.TUESDAY -> 1
    Calendar.WEDNESDAY -> 2
    Calendar.THURSDAY -> 3
    Calendar.FRIDAY -> 4
    Calendar.SATURDAY -> 5
    else -> 6
}

/**
 * Leaves the calendar unchanged and returns a Calendar.DAY_OF_WEEK value. For example, 0 gives 2
 * (MONDAY), and 6 or any out-of-range value gives 1 (SUNDAY).
 */
fun Calendar.setDayOfWeekFromMonday(dayOfWeek: Int) = when (dayOfWeek) {
    0 -> 2
    1 -> 3
    2 -> 4
    3 -> 5
    4 -> 6
    5 -> 7
    else -> 1
}
