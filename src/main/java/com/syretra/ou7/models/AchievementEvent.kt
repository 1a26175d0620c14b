/*
 * Holds a list of user profile achievements as a single event object.
 */
package com.syretra.ou7.models

import com.syretra.ou7.models.user.UserProfileAchievement

class AchievementEvent(
    var achievements: List<UserProfileAchievement>
)
