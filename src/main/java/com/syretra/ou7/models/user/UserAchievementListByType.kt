/*
 * Pairs a title with a mutable list of profile achievements grouped under it.
 */
package com.syretra.ou7.models.user

data class UserAchievementListByType(
    val title: String,
    val items: MutableList<UserProfileAchievement>
)
