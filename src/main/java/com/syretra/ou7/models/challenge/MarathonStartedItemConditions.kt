package com.syretra.ou7.models.challenge

/**
 * The conditions row: member count, duration in days and end in seconds.
 */
class MarathonStartedItemConditions(
    override var type: Int,
    var members: Int?,
    var duration: Int?,
    var end: Long?
) : MarathonStartedItem(type)
