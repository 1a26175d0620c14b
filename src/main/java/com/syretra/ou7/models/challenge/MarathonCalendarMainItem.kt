package com.syretra.ou7.models.challenge

/**
 * A row of the marathon calendar list; type is the layout id that selects the view holder.
 */
open class MarathonCalendarMainItem(
    open var type: Int,
    open var name: String,
    open var description: String
)
