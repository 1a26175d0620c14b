/*
 * Carries a user id, that user's achievement list and a nullable socket string.
 */
package com.syretra.ou7.models.user

data class UserAchievementSocket(
    val userId: Int,
    val achievements: MutableList<UserProfileAchievement>,
    val socket: String?,
)
