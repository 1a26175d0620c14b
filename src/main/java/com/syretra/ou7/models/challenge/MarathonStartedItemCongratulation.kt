/*
 * MarathonStartedItem variant that forwards its type to the base and carries a MarathonUserPrize.
 */
package com.syretra.ou7.models.challenge

class MarathonStartedItemCongratulation(
    override var type: Int,
    var prize: MarathonUserPrize
) : MarathonStartedItem(type)
