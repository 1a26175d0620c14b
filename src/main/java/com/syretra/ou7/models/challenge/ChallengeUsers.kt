/*
 * Participant data for a challenge, mapped by Gson: active users, invited user strings, and the
 * current user's state and position.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.user.UserBasicInformation

/**
 * The invited list, the position and the count are nullable, so the JSON may leave them out.
 */
class ChallengeUsers(
    @SerializedName("active_users")
    var activeUsers: List<UserBasicInformation>,
    @SerializedName("invited_users")
    var invitedUsers: List<String>?,
    @SerializedName("current_is_active")
    var currentIsActive: Boolean,
    @SerializedName("current_user_position")
    var currentUserPosition: CurrentUserPosition?,
    @SerializedName("active_users_count")
    var count: Int?,
)
