/*
 * Pairs an optional MarathonV2 with its list of MarathonStartedItem rows.
 */
package com.syretra.ou7.models.challenge

class MarathonStarted(
    var marathon: MarathonV2?,
    var list: List<MarathonStartedItem>
)
