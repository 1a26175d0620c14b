/*
 * Five marathon timing states whose declaration order fixes each constant's ordinal.
 */
package com.syretra.ou7.models.challenge

enum class MarathonDateType {
    UNTIL_START,
    UNTIL_START_TIME,
    UNTIL_END,
    UNTIL_END_TIME,
    COMPLETED
}
