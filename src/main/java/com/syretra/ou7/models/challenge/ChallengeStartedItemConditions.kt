package com.syretra.ou7.models.challenge

/**
 * The conditions row: goal value, its description string id, duration in days and end in seconds.
 */
class ChallengeStartedItemConditions(
    override var type: Int,
    var goal: Int?,
    var goalDescInt: Int?,
    var duration: Int?,
    var end: Long?
) : ChallengeStartedItem(type)
