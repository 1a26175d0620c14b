/*
 * Gson target for one dated entry: long_name, short_name and timestamp map onto longName,
 * shortName and day, and items carries that period's totals.
 */
package com.syretra.ou7.models.activity

import com.google.gson.annotations.SerializedName

class UserActivityResponseByDate(
    var index: Int,
    @SerializedName("long_name") var longName: String,
    @SerializedName("short_name") var shortName: String,
    @SerializedName("timestamp") val day: Int,
    var items: UserActivityByPeriod
)
