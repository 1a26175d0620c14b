/*
 * Gson request body that sends a batch of ErrorLog entries with the user, app version and device.
 */
package com.syretra.ou7.models.error

import com.google.gson.annotations.SerializedName

class ErrorLogBody(
        @SerializedName("user_id") var userId: Int,
        @SerializedName("app_version") var appVersion: String,
        var device: ErrorDevice,
        var errors: List<ErrorLog>
)
