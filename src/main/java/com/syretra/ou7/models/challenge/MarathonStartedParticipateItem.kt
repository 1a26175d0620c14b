/*
 * MarathonStartedItem variant wrapping a nullable MarathonV2 as data, with its type forwarded to
 * the base.
 */
package com.syretra.ou7.models.challenge

class MarathonStartedParticipateItem(
    override var type: Int,
    var data: MarathonV2?
) : MarathonStartedItem(type)
