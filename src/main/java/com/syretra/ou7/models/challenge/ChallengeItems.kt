/*
 * Holds one challenge as Gson maps it from JSON, with serialized names for the snake_case keys,
 * and derives display values from its raw fields. The start and end values are read as epoch
 * seconds, a null one counts as 0, and every calendar is built in the fixed GMT+5 zone. dateType
 * places the challenge relative to the current time. timeUntil switches on that result to return
 * either whole days or seconds, so any change to one must be matched in the other.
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

class ChallengeItems {
    var id: Int = -1
    @SerializedName("share_link")
    var shareLink = ""
    var active = false
    @SerializedName("is_public")
    var isPublic = false
    /**
     * Epoch seconds; the getters multiply start and end by 1000 to get Calendar milliseconds.
     */
    var start: Long? = null
    var end: Long? = null
    @SerializedName("type_details")
    var typeDetails: ChallengeTypeDetails? = null
    var type = 0
    var name = ""
    var description = ""
    var author: UserBasicInformation? = null
    var covers = emptyList<ChallengeCovers>()
    var users: ChallengeUsers? = null
    var isInvaded = false

    /**
     * Formats both ends as "dd MMMM, yyyy", with month names in the language from getLanguageCode,
     * and joins them with " - ". A null bound prints the date of epoch 0 in GMT+5.
     */
    val periodInString: String
        get() {
            val languageCode = getLanguageCode()
            val languageCodeAllCaps = getLanguageCodeAllCaps()
            val sFrom = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(languageCode, languageCodeAllCaps)
            )
            val sTo = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(languageCode, languageCodeAllCaps)
            )
            val sdf = SimpleDateFormat("dd MMMM, yyyy", Locale(languageCode))
            sFrom.timeInMillis = (start ?: 0) * 1000
            sTo.timeInMillis = (end ?: 0) * 1000
            val from = sdf.format(sFrom.time)
            val to = sdf.format(sTo.time)

            return "$from - $to"
        }

    /**
     * Type codes 1 to 4 map to the named kinds, and any other value, including the default 0, maps
     * to CUSTOM.
     */
    val challengeType: ChallengeType
        get() = when (type) {
            1 -> ChallengeType.STEPS
            2 -> ChallengeType.TRAINING
            3 -> ChallengeType.DISTANCES
            4 -> ChallengeType.ACTIVITY
            else -> ChallengeType.CUSTOM
        }

    /**
     * Returns a string resource ID, using the same code table as challengeType.
     */
    fun getGoalTypeDescString() = when (type) {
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
            else -> R.string.marathon_custom
        }

    /**
     * Adds one second to the span, divides by whole days and adds one more. For example, end -
     * start = 6 * 86400 - 1 gives 6 + 1 = 7.
     */
    val duration: Int
        get() = (((end ?: 0) - (start ?: 0) + 1) / 86400).toInt() + 1

    val timeUntil: Int
        get() {
            val languageCode = getLanguageCode()
            val languageCodeAllCaps = getLanguageCodeAllCaps()
            val midnightStamp = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"), Locale(languageCode, languageCodeAllCaps)
            ).getMidnight().timeInMillis / 1000
            val current = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"), Locale(languageCode, languageCodeAllCaps)
            )
            val curStamp = current.timeInMillis / 1000

            // Day results take the seconds from today's midnight (from getMidnight), divide by
            // 86400 and truncate, while the _TIME results are raw seconds from now. For UNTIL_END,
            // an end 2 days and 1 hour after midnight gives 2 + 1 = 3.
            return when (dateType) {
                ChallengeDateType.COMPLETED -> {
                    0
                }
                ChallengeDateType.UNTIL_START -> {
                    (((start ?: 0) - midnightStamp) / 86400).toInt()
                }
                ChallengeDateType.UNTIL_START_TIME -> {
                    ((start ?: 0) - curStamp).toInt()
                }
                ChallengeDateType.UNTIL_END -> {
                    (((end ?: 0) - midnightStamp) / 86400).toInt() + 1
                }
                ChallengeDateType.UNTIL_END_TIME -> {
                    ((end ?: 0) - curStamp).toInt()
                }
            }
        }

    /**
     * The no-arg constructor lets Gson create the object before it sets the fields by reflection.
     */
    constructor()

    /**
     * Copies each argument into its field; isInvaded is not a parameter, so it keeps false.
     */
    constructor(
        id: Int,
        shareLink: String,
        active: Boolean,
        isPublic: Boolean,
        start: Long?,
        end: Long?,
        typeDetails: ChallengeTypeDetails?,
        type: Int,
        name: String,
        description: String,
        author: UserBasicInformation?,
        covers: List<ChallengeCovers>,
        users: ChallengeUsers?
    ) {
        this.id = id
        this.shareLink = shareLink
        this.active = active
        this.isPublic = isPublic
        this.start = start
        this.end = end
        this.typeDetails = typeDetails
        this.type = type
        this.name = name
        this.description = description
        this.author = author
        this.covers = covers
        this.users = users
    }

    val dateType: ChallengeDateType
        get() {
            val languageCode = getLanguageCode()
            val languageCodeAllCaps = getLanguageCodeAllCaps()
            val c = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"), Locale(languageCode, languageCodeAllCaps)
            )
            val sFrom = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"), Locale(languageCode, languageCodeAllCaps)
            )
            val sTo = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"), Locale(languageCode, languageCodeAllCaps)
            )
            sFrom.timeInMillis = (start ?: 0) * 1000
            sTo.timeInMillis = (end ?: 0) * 1000

            // The order of branches matters. A past end wins first, then an end on today's day of
            // year, then a start that has already passed, then a start on tomorrow's day of year.
            // Only DAY_OF_YEAR is compared, not the year.
            return when {
                (end ?: 0) * 1000 < c.timeInMillis -> {
                    ChallengeDateType.COMPLETED
                }

                sTo.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR) -> {
                    ChallengeDateType.UNTIL_END_TIME
                }

                (start ?: 0) * 1000 < c.timeInMillis -> {
                    ChallengeDateType.UNTIL_END
                }

                // Today's day of year plus one, so a start tomorrow counts down in seconds rather
                // than in days.
                sFrom.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR) + 1 -> {
                    ChallengeDateType.UNTIL_START_TIME
                }

                else -> {
                    ChallengeDateType.UNTIL_START
                }
            }
        }
}
