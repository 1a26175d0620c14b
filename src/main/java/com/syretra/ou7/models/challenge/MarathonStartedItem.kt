package com.syretra.ou7.models.challenge

/**
 * A row of the started-marathon list; type is the layout id that selects the view holder.
 */
open class MarathonStartedItem(open var type: Int)
