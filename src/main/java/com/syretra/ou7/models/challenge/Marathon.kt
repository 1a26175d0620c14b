/*
 * Holds a marathon challenge as Gson reads it from JSON and turns its raw fields into display
 * data. Start and end are Unix seconds, multiplied by 1000 before they reach a Calendar, and a
 * null one counts as 0. The numeric type picks an enum and string resources through three parallel
 * when blocks. getDateType classifies the current moment against start and end, and getTimeUntil
 * uses that state to choose between a count of seconds and a count of days.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class Marathon(
    var start: Long?,
    @SerializedName("minimal_value")
    var minimalValue: Int?,
    var end: Long?,
    var active: Boolean,
    @SerializedName("rewards")
    var prizes: List<MarathonPrize>,
    var sponsors: List<MarathonSponsor>,
    var id: Int?,
    @SerializedName("share_link")
    var shareLink: String,
    @SerializedName("type_details")
    var typeDetails: ChallengeTypeDetails?,
    var type: Int,
    var name: String?,
    var description: String?,
    @SerializedName("conditions")
    var text: String?,
    var author: UserBasicInformation?,
    var cover: String,
    @SerializedName("cover_for_list")
    var coverForList: String,
    @SerializedName("befit_pro_logo")
    var befitProLogo: String,
    @SerializedName("user_list")
    var users: MarathonUsers?,
    var rules: String,
    var congratulations: MarathonUserPrize?,
    var links: List<MarathonLinks>?
) {
    /**
     * Empty instance: type 0 falls to every else branch, so it reads as CUSTOM with the generic
     * challenge string, and its null start and end act as 0.
     */
    constructor() : this(null, null, null, false, emptyList(), emptyList(), null, "", null, 0, null, null, null, null, "", "", "", null, "", null, null)

    /**
     * Both ends use the same dd MMMM, yyyy pattern and are joined with a spaced dash, with month
     * names in the getLanguageCode language.
     */
    fun getPeriodInString(): String {
        val sdf = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
        val calendarStart = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val calendarEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        calendarStart.timeInMillis = (start ?: 0) * 1000L
        calendarEnd.timeInMillis = (end ?: 0) * 1000L
        return "${sdf.format(calendarStart.time)} - ${sdf.format(calendarEnd.time)}"
    }

    /**
     * Codes 1 to 4 map to named types, and any other code, 0 included, yields CUSTOM; the two
     * resource lookups below use the same codes.
     */
    fun getMarathonType(): MarathonType {
        return when (type) {
            1 -> MarathonType.STEPS
            2 -> MarathonType.TRAINING
            3 -> MarathonType.DISTANCES
            4 -> MarathonType.ACTIVITY
            else -> MarathonType.CUSTOM
        }
    }

    fun getGoalTypeDescString(): Int {
        return when (type) {
            1 -> R.string.steps_in_day
            2 -> R.string.traning_in_day
            3 -> R.string.distances_in_day
            4 -> R.string.activity_in_day
            else -> R.string.custom_in_day
        }
    }

    fun getTypeDescString(): Int {
        return when (type) {
            1 -> R.string.marathon_steps
            2 -> R.string.marathon_traning
            3 -> R.string.marathon_distances
            4 -> R.string.marathon_activity
            else -> R.string.challenge
        }
    }

    /**
     * Counts days inclusively with truncating division: start 0 and end 172800 give 2 + 1 = 3, and
     * equal start and end give 1.
     */
    fun getDuration(): Int {
        return (((end ?: 0) - (start ?: 0)) / 86400).toInt() + 1
    }

    // Seconds for the *_TIME states, days otherwise
    fun getTimeUntil():Int{
        val now = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // Day counts are measured from the value getMidnight returns for a GMT+5 calendar, in
        // seconds, and second counts from the current time.
        val defTime = now.getMidnight().timeInMillis / 1000L
        val nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val nowTime = nowCalendar.timeInMillis / 1000L
        // Each branch declares its own defTime, and in UNTIL_END and UNTIL_START the defTime on
        // the right still refers to the outer reference value.
        return when (getDateType()) {
            MarathonDateType.UNTIL_END_TIME -> {
                val defTime = (end?:0) - nowTime
                defTime.toInt()
            }
            MarathonDateType.UNTIL_END -> {
                // Days left, counting today: an end 1.5 days past the reference gives 129600 /
                // 86400 = 1, plus 1 = 2.
                val defTime = ((end ?: 0) - defTime) / 86400 + 1
                defTime.toInt()
            }
            MarathonDateType.UNTIL_START_TIME -> {
                val defTime = (start?:0) - nowTime
                defTime.toInt()
            }
            MarathonDateType.UNTIL_START -> {
                // Unlike UNTIL_END there is no + 1, so a start 1.5 days ahead yields 1.
                val defTime = ((start ?: 0) - defTime) / 86400
                defTime.toInt()
            }
            else -> {
                // Any other state, such as COMPLETED, reports 0.
                0
            }
        }
    }

    /**
     * Checks run in order in the device's default time zone: past the end is COMPLETED, then the
     * end's day of year matching today's, then already started, then the start's day of year being
     * tomorrow's, else UNTIL_START.
     */
    fun getDateType(): MarathonDateType {
        val now = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val calendarStart =
            Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val calendarEnd = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        calendarStart.timeInMillis = (start ?: 0) * 1000L
        calendarEnd.timeInMillis = (end ?: 0) * 1000L
        val nowTimeMillis = now.timeInMillis
        return if (nowTimeMillis > (end ?: 0) * 1000L) {
            MarathonDateType.COMPLETED
        } else if (calendarEnd.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            MarathonDateType.UNTIL_END_TIME
        } else if (nowTimeMillis > (start ?: 0) * 1000L) {
            MarathonDateType.UNTIL_END
        } else if (calendarStart.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) + 1) {
            MarathonDateType.UNTIL_START_TIME
        } else {
            MarathonDateType.UNTIL_START
        }
    }
}
