/*
 * Gson maps JSON keys in_index and in_calendar onto these two fields.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonCalendarDay(
    @SerializedName("in_index")
    var inIndex: Int,
    @SerializedName("in_calendar")
    var inCalendar: Long
)
