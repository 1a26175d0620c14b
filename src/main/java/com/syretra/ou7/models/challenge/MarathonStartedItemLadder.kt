/*
 * MarathonStartedItem variant carrying one UserBasicInformation, with its type passed to the base.
 */
package com.syretra.ou7.models.challenge

import com.syretra.ou7.models.user.UserBasicInformation

class MarathonStartedItemLadder(
    override var type: Int,
    var user: UserBasicInformation
) : MarathonStartedItem(type)
