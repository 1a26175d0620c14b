package com.syretra.ou7.models.challenge

/**
 * Kind of a calendar task (see MarathonCalendarItem.getCalendarItemType).
 */
enum class MarathonCalendarItemType {
    ACTIVITY, VIDEO, CUSTOM, FREE
}
