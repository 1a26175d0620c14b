/*
 * Gson model of a marathon or challenge: its cover, rewards, participants, links, sponsors and an
 * integer type. The type picks an enum value and string resources. getTimeUntil first asks
 * getDateType which phase applies, then returns whole days or raw seconds for that phase. Start
 * and end are epoch seconds, with null treated as zero. getDateType uses the default time zone,
 * while getTimeUntil counts from GMT+5.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MarathonV2(
    var id: Int?,
    @SerializedName("share_link") var shareLink: String,
    var cover: String,
    @SerializedName("cover_for_list") var coverForList: String,
    var start: Long?,
    var end: Long?,
    var active: Boolean,
    @SerializedName("reward_type") var rewardType: Int,
    var congratulations: MarathonUserPrize?,
    @SerializedName("rewards") var prizes: List<MarathonPrizeV2Details>,
    @SerializedName("user_list") var users: MarathonUsers?,
    var rules: String,
    @SerializedName("befit_pro_logo") var befitProLogo: String,
    var links: List<MarathonLinks>?,

    var name: String?,
    var description: String?,
    var conditions: String?,
    var sponsors: List<MarathonSponsorV2>,
    var type: Int = 0
) {
    /**
     * Codes 1 to 4 select a fixed type, and any other code, including the default 0, becomes
     * CUSTOM.
     */
    fun getType(): MarathonType {
        return when (type) {
            1 -> MarathonType.STEPS
            2 -> MarathonType.TRAINING
            3 -> MarathonType.DISTANCES
            4 -> MarathonType.ACTIVITY
            else -> {
                MarathonType.CUSTOM
            }
        }
    }

    val goalTypeDescString: Int
        get() = when (type) {
            1 -> R.string.steps_in_day
            2 -> R.string.traning_in_day
            3 -> R.string.distances_in_day
            4 -> R.string.activity_in_day
            else -> R.string.custom_in_day
        }

    val typeDescString: Int
        get() = when (type) {
            1 -> R.string.marathon_steps
            2 -> R.string.marathon_traning
            3 -> R.string.marathon_distances
            4 -> R.string.marathon_activity
            else -> R.string.challenge
        }

    /**
     * Counts both end days inclusively, so a span of 6 × 86400 seconds gives 7.
     */
    fun getDuration(): Int {
        return (((end ?: 0L) - (start ?: 0L)) / 86400).toInt() + 1
    }

    fun getTimeUntil(): Int {
        val lang = getLanguageCode()
        val langAllCaps = getLanguageCodeAllCaps()

        val zone = TimeZone.getTimeZone("GMT+5")

        val calendar = Calendar
            .getInstance(zone, Locale(lang, langAllCaps))
            .getMidnight()
        // Day-based cases count from the getMidnight calendar in seconds. Time-based cases count
        // from the current instant.
        var timeSeconds: Long = calendar.timeInMillis.div(1000)

        val calendarNow = Calendar.getInstance(zone, Locale(lang, langAllCaps))
        var nowSeconds = calendarNow.timeInMillis.div(1000)

        return when (getDateType()) {
            MarathonDateType.COMPLETED -> 0
            MarathonDateType.UNTIL_START -> (((start ?: 0L) - timeSeconds) / 86400).toInt()
            MarathonDateType.UNTIL_START_TIME -> ((start ?: 0L) - nowSeconds).toInt()
            // The +1 counts the current day, so an end 1.5 days past the boundary yields 2.
            MarathonDateType.UNTIL_END -> ((end ?: 0L) - timeSeconds).div(86400).toInt() + 1
            MarathonDateType.UNTIL_END_TIME -> ((end ?: 0L) - nowSeconds).toInt()
        }
    }

    fun getDateType(): MarathonDateType {
        val lang = getLanguageCode()
        val langAllCaps = getLanguageCodeAllCaps()
        val calendarNow = Calendar.getInstance(Locale(lang, langAllCaps))
        val startCalendar = Calendar.getInstance(Locale(lang, langAllCaps))
        val endCalendar = Calendar.getInstance(Locale(lang, langAllCaps))

        startCalendar.timeInMillis = (start ?: 0L) * 1000
        endCalendar.timeInMillis = (end ?: 0L) * 1000
        // Order matters: COMPLETED wins first, and an end falling on today's day-of-year gives a
        // time countdown before the start check. DAY_OF_YEAR ignores the year, and start
        // "tomorrow" means exactly today's day number plus one.
        return when {
            calendarNow.timeInMillis > (end ?: 0L) * 1000 -> MarathonDateType.COMPLETED
            endCalendar[Calendar.DAY_OF_YEAR] == calendarNow[Calendar.DAY_OF_YEAR] -> MarathonDateType.UNTIL_END_TIME
            calendarNow.timeInMillis > (start ?: 0L) * 1000 -> MarathonDateType.UNTIL_END
            startCalendar[Calendar.DAY_OF_YEAR] == calendarNow[Calendar.DAY_OF_YEAR] + 1 -> MarathonDateType.UNTIL_START_TIME
            else -> MarathonDateType.UNTIL_START
        }
    }
}
