package com.syretra.ou7.models.challenge

/**
 * A generated share link for a new challenge.
 */
data class ChallengeShareLink(
    var link: String
)
