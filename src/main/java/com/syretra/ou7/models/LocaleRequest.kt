/*
 * Request body pairing the device's Android ID with the app locale code. The no-argument
 * constructor reads both values: the ID from secure settings and the locale from
 * getLanguageCode().
 */
package com.syretra.ou7.models

import android.provider.Settings
import com.google.gson.annotations.SerializedName
import com.syretra.ou7.base.App
import com.syretra.ou7.utils.getLanguageCode

class LocaleRequest(
    @SerializedName("device_id")
    var deviceId: String,

    @SerializedName("app_locale")
    var appLocale: String
) {
    constructor() : this(Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID), getLanguageCode())
}
