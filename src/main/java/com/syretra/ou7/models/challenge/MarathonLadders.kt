/*
 * Leaderboard payload in which Gson fills topList from top, userList from other and currentDay
 * from current_day_calendar, with both lists holding UserBasicInformation.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.user.UserBasicInformation

class MarathonLadders(
    @SerializedName("top") var topList: List<UserBasicInformation>,
    @SerializedName("other") var userList: List<UserBasicInformation>,
    @SerializedName("current_day_calendar") var currentDay: MarathonCalendar
)
