package com.syretra.ou7.models.challenge

/**
 * A buttons row (info or calendar) that carries only its layout type.
 */
class MarathonStartedItemCalendar(override var type: Int) : MarathonStartedItem(type)
