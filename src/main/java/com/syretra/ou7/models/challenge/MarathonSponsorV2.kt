package com.syretra.ou7.models.challenge

/**
 * A sponsor card in the tournament's sponsor list.
 */
class MarathonSponsorV2(
    var id: Int,
    var title: String?,
    var subtitle: String?,
    var image: String?
)
