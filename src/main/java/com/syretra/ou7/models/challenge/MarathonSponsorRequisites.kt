/*
 * Three optional sponsor contact strings, any of which may be null.
 */
package com.syretra.ou7.models.challenge

class MarathonSponsorRequisites(
    var site: String?,
    var facebook: String?,
    var instagram: String?
)
