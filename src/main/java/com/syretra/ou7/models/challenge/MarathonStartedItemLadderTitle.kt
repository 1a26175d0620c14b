/*
 * MarathonStartedItem variant whose title is stored as an Int, not as text.
 */
package com.syretra.ou7.models.challenge

class MarathonStartedItemLadderTitle(
    override var type: Int,
    var title: Int
) : MarathonStartedItem(type)
