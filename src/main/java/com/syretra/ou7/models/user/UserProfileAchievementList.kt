/*
 * Wraps a list of UserProfileAchievement items in the property list.
 */
package com.syretra.ou7.models.user

class UserProfileAchievementList (
    val list: List<UserProfileAchievement>
)
