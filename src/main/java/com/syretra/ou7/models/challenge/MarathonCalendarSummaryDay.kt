/*
 * Two integer counters, current and count, used as MarathonCalendarSummary's day.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarSummaryDay(
    var current: Int,
    var count: Int
)
