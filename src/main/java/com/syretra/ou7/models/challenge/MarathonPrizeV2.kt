package com.syretra.ou7.models.challenge

/**
 * One reward inside a prize tier (MarathonPrizeV2Details).
 */
class MarathonPrizeV2(
    var id: Int,
    var name: String?,
    var cover: String?
)
