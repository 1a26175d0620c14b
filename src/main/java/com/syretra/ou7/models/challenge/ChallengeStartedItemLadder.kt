/*
 * A started-challenge list row that carries one user along with its row type.
 */
package com.syretra.ou7.models.challenge

import com.syretra.ou7.models.user.UserBasicInformation

class ChallengeStartedItemLadder(override var type: Int, var user: UserBasicInformation) :
    ChallengeStartedItem(type)
