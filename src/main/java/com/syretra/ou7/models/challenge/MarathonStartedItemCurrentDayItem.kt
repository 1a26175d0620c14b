/*
 * Like the current-day entry, but holds a nullable MarathonCalendarItem instead.
 */
package com.syretra.ou7.models.challenge

class MarathonStartedItemCurrentDayItem(
    override var type: Int,
    var currentDay: MarathonCalendarItem?
) : MarathonStartedItem(type)
