package com.syretra.ou7.models.challenge

/**
 * Request body that looks a challenge up by its link slug.
 */
data class ChallengeSlack(
    var uri: String
)
