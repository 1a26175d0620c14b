package com.syretra.ou7.models.challenge

/**
 * A row of the started-challenge list; type is the layout id that selects the view holder.
 */
open class ChallengeStartedItem(open var type: Int)
