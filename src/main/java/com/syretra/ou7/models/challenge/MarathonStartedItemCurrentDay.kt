/*
 * MarathonStartedItem variant holding a nullable MarathonCalendar, with its type passed to the
 * base.
 */
package com.syretra.ou7.models.challenge

class MarathonStartedItemCurrentDay(
    override var type: Int,
    var currentDay: MarathonCalendar?
) : MarathonStartedItem(type)
