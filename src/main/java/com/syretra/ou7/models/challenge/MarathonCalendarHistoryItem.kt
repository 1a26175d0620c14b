/*
 * A history entry that passes type, name and description to MarathonCalendarMainItem and adds a
 * user and day.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarHistoryItem (
    override var type: Int,
    override var name: String,
    override var description: String,
    var user: MarathonCalendarUser,
    var day: MarathonCalendarDay
):MarathonCalendarMainItem(type,name,description)
