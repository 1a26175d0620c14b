/*
 * Wraps the list of calendar days together with their summary.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarResponse(
    var details: List<MarathonCalendar>,
    var summary: MarathonCalendarSummary
)
