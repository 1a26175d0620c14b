/*
 * Gathers device details for banner requests, each read when constructed. The timezone is the raw
 * offset in milliseconds divided by 100, so UTC+3 gives 108000.
 */
package com.syretra.ou7.models

import com.syretra.ou7.base.App
import java.util.Locale
import java.util.TimeZone

class BannerDeviceParam(
    var app_version: String = App.context.packageManager.getPackageInfo(App.context.packageName, 0)
        .versionName,
    var token: String? = App.prefs.fireBaseToken,
    var locate: String = Locale.getDefault().language,
    var timezone: Int = TimeZone.getDefault().rawOffset / 100,
    var os: Int = 2
)
