package com.syretra.ou7.models.challenge

/**
 * A tournament reward; description is HTML.
 */
class MarathonPrize(
    var id: Int,
    var name: String?,
    var image: String?,
    var place: Int?,
    var description: String?
)
