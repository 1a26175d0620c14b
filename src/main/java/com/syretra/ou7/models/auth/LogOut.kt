/*
 * Carries one mutable device ID, which Gson reads and writes under the JSON key device_id.
 */
package com.syretra.ou7.models.auth

import com.google.gson.annotations.SerializedName

data class LogOut(
    @SerializedName("device_id")
    var deviceId: String,
)
