/*
 * Describes one weekday by index, long name and short name, with its totals; Gson maps long_name
 * and short_name.
 */
package com.syretra.ou7.models.statistic

import com.google.gson.annotations.SerializedName

class StatisticByWeekdays(var index: Int,
                          @SerializedName("long_name") var longName: String,
                          @SerializedName("short_name") var shortName: String,
                          var items: StatisticByWeekdaysItem)
