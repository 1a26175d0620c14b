/*
 * Gson request body that pairs one ButtonLog with the user, app version and device.
 */
package com.syretra.ou7.models.error

import com.google.gson.annotations.SerializedName

class ButtonLogBody(
        @SerializedName("user_id") var userId: Int,
        @SerializedName("app_version") var appVersion: String,
        var device: ErrorDevice,
        var btn: ButtonLog
)
