/*
 * MarathonStartedItem variant holding only an integer count besides the forwarded type.
 */
package com.syretra.ou7.models.challenge

class MarathonStartedItemUsers(
    override var type: Int,
    var count: Int
) : MarathonStartedItem(type)
