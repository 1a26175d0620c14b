/*
 * A started-challenge list row whose title is an Int, paired with its row type.
 */
package com.syretra.ou7.models.challenge

class ChallengeStartedItemLadderTitle(override var type: Int, var title: Int) : ChallengeStartedItem(type)
