/*
 * Groups one calendar day with its items and user.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendar(
    var day: MarathonCalendarDay,
    var items: List<MarathonCalendarItem>,
    var user: MarathonCalendarUser
)
