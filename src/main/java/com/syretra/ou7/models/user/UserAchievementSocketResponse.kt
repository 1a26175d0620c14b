/*
 * Wraps a list of UserProfileAchievement items in a single data property.
 */
package com.syretra.ou7.models.user

class UserAchievementSocketResponse (
    val data: List<UserProfileAchievement>)
