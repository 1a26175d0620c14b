/*
 * Groups the day counters, the tournament start and end flags and the user's calendar state.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarSummary(
    var day: MarathonCalendarSummaryDay,
    var tournament: MarathonCalendarSummaryTournament,
    var user: MarathonCalendarUser
)
