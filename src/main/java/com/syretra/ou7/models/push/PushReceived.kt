/*
 * Carries a notification type, a target id and a device id, and Gson writes the last two under
 * target_id and device_id.
 */
package com.syretra.ou7.models.push

import android.provider.Settings

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.base.App

class PushReceived(
    var type: String,
    @SerializedName("target_id")
    var targetId: Int,
    @SerializedName("device_id")
    var deviceId: String
) {
    /**
     * Fills deviceId with the Android ID from secure settings, so App.context must be usable
     * before this constructor runs.
     */
    constructor(type: String, targetId: Int) : this(
            type,
            targetId,
            Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
    )
}
