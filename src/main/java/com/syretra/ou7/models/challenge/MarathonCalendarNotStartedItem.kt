/*
 * A calendar entry that passes type, name and description to MarathonCalendarMainItem and adds an
 * optional active flag, an optional item and a day.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarNotStartedItem(
    override var type: Int,
    override var name: String,
    override var description: String,
    var isActive: Boolean?,
    var item: MarathonCalendarItem?,
    var day: MarathonCalendarDay,
): MarathonCalendarMainItem(type, name, description)
