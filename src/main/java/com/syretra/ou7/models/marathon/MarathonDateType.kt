/*
 * Phases that MarathonItems.getDateType picks and getTimeUntil turns into counts.
 */
package com.syretra.ou7.models.marathon

enum class MarathonDateType {
    UNTIL_START,
    UNTIL_START_TIME,
    UNTIL_END,
    COMPLETED
}
