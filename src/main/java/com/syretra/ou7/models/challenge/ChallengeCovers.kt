package com.syretra.ou7.models.challenge

/**
 * A cover image offered when creating a challenge; isSelected is local UI state.
 */
data class ChallengeCovers(
    var id: Int,
    var name: String,
    var url: String,
    var active: Boolean,
    var isSelected: Boolean = false
)
