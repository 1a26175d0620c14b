package com.syretra.ou7.models.challenge

/**
 * A tournament sponsor page; description is HTML.
 */
class MarathonSponsor(
    var id: Int,
    var title: String?,
    var subtitle: String?,
    var description: String?,
    var image: String?,
    var superscribe: MarathonSponsorRequisites
)
