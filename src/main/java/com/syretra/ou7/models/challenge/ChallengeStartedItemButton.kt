/*
 * A started-challenge list row that carries one whole challenge along with its row type.
 */
package com.syretra.ou7.models.challenge

class ChallengeStartedItemButton(override var type: Int, var challenge: ChallengeItems) :
    ChallengeStartedItem(type)
