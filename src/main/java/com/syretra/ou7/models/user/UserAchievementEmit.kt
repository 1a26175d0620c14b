/*
 * Payload pairing a token, sent under the key user_id, with achievement states.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

class UserAchievementEmit(
    @SerializedName("user_id")
    val token: String,
    val achievements: List<UserAchievementState>
)
