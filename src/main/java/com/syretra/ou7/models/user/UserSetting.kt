/*
 * Holds a user's body and profile settings; only userId has a custom JSON key, user_id.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

class UserSetting (
    @SerializedName("user_id")
    var userId: Int,
    var sex: Int,
    var weight: Int,
    var height: Int,
    var birthday: Long,
    var activity: Int,
    var country: String
)
