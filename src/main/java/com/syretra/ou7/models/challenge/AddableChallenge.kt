/*
 * Mutable draft of a new challenge, serialized by Gson with snake_case field names. The integer
 * type drives the rest of the class: challengeType, the string-resource lookups, and the default
 * and step goal values all branch on it. setType writes that integer from a ChallengeType.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R

class AddableChallenge {
    var active: Boolean = true

    @SerializedName("type_details")
    var typeDetails: ChallengeTypeDetails =
        ChallengeTypeDetails(0)

    @SerializedName("invited_users")
    var invitedUsers: List<String>? = null

    var name: String? = null
    var description: String? = null
    var start: Long? = null
    var end: Long? = null

    @SerializedName("is_public")
    var isPublic: Boolean? = null

    @SerializedName("short_link")
    var shortLink: String? = null

    @SerializedName("cover_id")
    var coverId: Int? = null

    /**
     * Codes 1 to 4 mean steps, training, distances and activity. Code 5 and any other value read
     * back as CUSTOM, so setType(CUSTOM) and challengeType round-trip.
     */
    var type: Int = 1

    val challengeType get(): ChallengeType = when(type) {
        1 -> ChallengeType.STEPS
        2 -> ChallengeType.TRAINING
        3 -> ChallengeType.DISTANCES
        4 -> ChallengeType.ACTIVITY
        else -> ChallengeType.CUSTOM
    }

    fun getDetailNameFromType() : Int {
        return when(type) {
            1 -> R.string.steps_name
            2 -> R.string.traning_name
            3 -> R.string.distances_name
            4 -> R.string.activity_name
            else -> R.string.empty_string
        }
    }

    fun getDetailNameTypeFromType() : Int {
        return when(type) {
            1 -> R.string.steps_type_name
            2 -> R.string.traning_type_name
            3 -> R.string.distances_type_name
            4 -> R.string.activity_type_name
            else -> R.string.empty_string
        }
    }

    /**
     * Gives the starting goal for the type: 10,000 for steps, 1000 for activity and 1 for all
     * others.
     */
    fun getDetailFromType() : Int {
        return when(type) {
            1 -> 10_000
            2, 3 -> 1
            4 -> 1000
            else -> 1
        }
    }

    /**
     * Gives the amount a goal changes per adjustment. For example, a steps goal moves from 10,000
     * to 10,500 in steps of 500, and an activity goal moves in steps of 50.
     */
    fun getDetailChangeableFromType() : Int {
        return when(type) {
            1 -> 500
            2, 3 -> 1
            4 -> 50
            else -> 1
        }
    }

    /**
     * Unlike the name lookups, unknown types fall back to the custom description rather than an
     * empty string.
     */
    fun getDetailDescFromType() : Int {
        return when(type) {
            1 -> R.string.steps_in_divider_day
            2 -> R.string.traning_in_divider_day
            3 -> R.string.distances_in_divider_day
            4 -> R.string.activity_in_divider_day
            else -> R.string.custom_in_divider_day
        }
    }

    fun setType(type: ChallengeType) {
        this.type = when(type) {
            ChallengeType.STEPS -> 1
            ChallengeType.TRAINING -> 2
            ChallengeType.DISTANCES -> 3
            ChallengeType.ACTIVITY -> 4
            ChallengeType.CUSTOM -> 5
        }
    }
}
