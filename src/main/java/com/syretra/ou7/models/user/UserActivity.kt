/*
 * Holds one activity record, with Gson mapping the snake_case JSON keys user_id and done_date onto
 * camelCase fields through SerializedName.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

data class UserActivity(
    var id: Int,

    @SerializedName("user_id")
    var userId: Int,

    var kcal: Int,

    var time: Int,

    var step: Int,

    var km: Float,

    @SerializedName("done_date")
    var doneDate: Long
)
