/*
 * Gson request body that reports an app run time along with the user, app version and device.
 */
package com.syretra.ou7.models.error

import com.google.gson.annotations.SerializedName

class AppRunLogBody(
        @SerializedName("user_id") var userId: Int,
        @SerializedName("app_version") var appVersion: String,
        var device: ErrorDevice,
        @SerializedName("run_time") var runTime: Long
)
