/*
 * Tournament flags that Gson reads from the JSON keys is_start and is_ended.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonCalendarSummaryTournament(
    @SerializedName("is_start") var isStart: Boolean,
    @SerializedName("is_ended") var isEnded: Boolean
)
