package com.syretra.ou7.models.error

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.google.gson.annotations.SerializedName
import com.syretra.ou7.base.App
import java.util.TimeZone

/**
 * timezone is the raw offset in seconds and ignores daylight saving. For example, UTC+3 gives
 * 10800.
 */
class ErrorDevice(
        @SerializedName("os_type") var osType: Int,
        @SerializedName("os_version") var osVersion: String,
        var timezone: Int,
        var id: String
) {
    // Describes the current device: OS type 2, SDK level with build label, UTC offset in seconds and Android ID
    @SuppressLint("HardwareIds")
    constructor() : this(
            2,
            "${Build.VERSION.SDK_INT} (Build 3.5(67))",
            TimeZone.getDefault().rawOffset / 1000,
            Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
    )
}
