/*
 * Lists five time-based states of a challenge, from before the start to completion.
 */
package com.syretra.ou7.models.challenge

enum class ChallengeDateType {
    UNTIL_START, UNTIL_START_TIME, UNTIL_END, UNTIL_END_TIME,
    COMPLETED
}
