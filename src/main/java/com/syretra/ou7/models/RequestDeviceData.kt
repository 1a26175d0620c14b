/*
 * Gson request body that describes this device and app installation. The no-argument constructor
 * fills every field from the running system and stored app state. The version field has no
 * SerializedName, so it is serialized under its own name.
 */
package com.syretra.ou7.models

import android.content.res.Resources
import android.os.Build
import androidx.core.os.ConfigurationCompat
import com.google.gson.annotations.SerializedName
import com.syretra.ou7.BuildConfig
import com.syretra.ou7.base.App
import com.syretra.ou7.utils.getLanguageCode
import java.util.TimeZone

class RequestDeviceData(

    @SerializedName("device_id")
    var deviceId: String,

    @SerializedName("device_name")
    var deviceName: String,

    @SerializedName("firebase_token")
    var firebaseToken: String,

    @SerializedName("os_version")
    var osVersion: String,

    @SerializedName("os")
    var os: Int,

    @SerializedName("app_version")
    var appVersion: String?,

    @SerializedName("locate")
    var locate: String,

    @SerializedName("app_locale")
    var appLocale: String,

    @SerializedName("os_locale")
    var osLocale: String,

    @SerializedName("timezone")
    var timezone: Int,

    var version: Int,

    @SerializedName("has_apple_watch")
    var hasAppleWatch: Boolean = false
){
    /**
     * Needs App.context and a stored Firebase token to be ready before it runs. A null token or an
     * empty locale list throws. The time zone is sent as the raw offset in seconds, without
     * daylight saving, so UTC+5 gives 18000.
     */
    constructor() : this(
        android.provider.Settings.Secure.getString(
            App.context.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        ),
        Build.MANUFACTURER + " " + Build.MODEL,
        App.prefs.fireBaseToken!!,
        Build.VERSION.SDK_INT.toString(),
        2,
        "3.5",
        "uz",
        getLanguageCode(),
        ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)!!.language,
        TimeZone.getDefault().rawOffset / 1000,
        BuildConfig.VERSION_CODE
    )
}
