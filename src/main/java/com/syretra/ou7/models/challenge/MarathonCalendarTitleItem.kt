/*
 * Calendar entry that passes type, name and description to MarathonCalendarMainItem and adds a
 * MarathonCalendarSummary.
 */
package com.syretra.ou7.models.challenge

class MarathonCalendarTitleItem(override var type: Int,
                                override var name: String,
                                override var description: String,
                                var summary: MarathonCalendarSummary) : MarathonCalendarMainItem(type,name,description)
