/*
 * Holds marathon participant lists, mapped by Gson from snake_case JSON keys onto Kotlin property
 * names.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.user.UserBasicInformation

/**
 * Only invitedUsers and currentUserPosition are declared nullable, so JSON may leave them out.
 */
data class MarathonUsers(
    @SerializedName("active_users") var activeUsers: List<UserBasicInformation>,
    @SerializedName("invited_users") var invitedUsers: List<String>?,
    @SerializedName("current_is_active") var currentIsActive: Boolean,
    @SerializedName("current_user_position") var currentUserPosition: CurrentUserPosition?
)
