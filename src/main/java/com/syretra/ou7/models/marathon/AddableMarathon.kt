/*
 * Holds the settings for a marathon being created, with Gson's SerializedName mapping several
 * fields to snake_case keys. The kind of marathon is kept as an integer code in type. setType
 * writes that code from a MarathonType and getMarathonType reads it back. The detail getters use
 * the same code to pick default numbers and string resource ids.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R

class AddableMarathon {

    var name: String? = null
    var start: Long? = null
    var end:Long? = null
    /**
     * Defaults to 1, which getMarathonType reads as STEPS.
     */
    var type:Int = 1

    // Numeric type mapped to MarathonType; unknown values become CUSTOM
    fun getMarathonType(): MarathonType =
        when (type) {
            1 -> MarathonType.STEPS
            2 -> MarathonType.TRAINING
            3 -> MarathonType.DISTANCES
            4 -> MarathonType.ACTIVITY
            else -> MarathonType.CUSTOM
        }

    /**
     * CUSTOM is stored as 5. getMarathonType has no case for 5, so its else branch maps it back to
     * CUSTOM.
     */
    fun setType(type: MarathonType) {
        this.type = when (type) {
            MarathonType.STEPS -> 1
            MarathonType.TRAINING -> 2
            MarathonType.DISTANCES -> 3
            MarathonType.ACTIVITY -> 4
            MarathonType.CUSTOM -> 5
        }
    }
    var description:String? = null
    @SerializedName("short_link")
    var shortLink:String? = null
    @SerializedName("invited_users")
    var invitedUsers:List<String>? = null
    /**
     * Starts true, while isPublic and coverId start null until set.
     */
    var active:Boolean = true
    @SerializedName("is_public")
    var isPublic: Boolean? = null
    @SerializedName("cover_id")
    var coverId:Int? = null
    @SerializedName("type_details")
    var typeDetails:MarathonTypeDetails = MarathonTypeDetails(0)


    /**
     * Uses the same type codes as getMarathonType. Codes 2, 3 and any unknown code all give 1.
     */
    fun getDetailChangeableFromType() =
        when (type) {
            1 -> 500
            2, 3 -> 1
            4 -> 50
            else -> 1

        }
    /**
     * Same code mapping as getDetailChangeableFromType with larger values: code 1 gives 10000 here
     * against 500 there, and code 4 gives 1000 against 50.
     */
    fun getDetailFromType() =
        when (type) {
            1 -> 10000
            2, 3 -> 1
            4 -> 1000
            else -> 1

        }
    /**
     * Code 5 (CUSTOM) and any unknown code fall to empty_string, in this getter and in
     * getDetailNameFromType.
     */
    fun getDetailNameTypeFromType() =
        when (type) {
            1 -> R.string.steps_type_name
            2 -> R.string.traning_type_name
            3 -> R.string.distances_type_name
            4 -> R.string.activity_type_name
            else -> R.string.empty_string

        }

    fun getDetailNameFromType() =
        when (type) {
            1 -> R.string.steps_name
            2 -> R.string.traning_name
            3 -> R.string.distances_name
            4 -> R.string.activity_name
            else -> R.string.empty_string

        }

    /**
     * Unlike the two name getters, the else branch here returns a custom resource, so CUSTOM still
     * gets a description.
     */
    fun getDetailDescFromType() =
        when (type) {
            1 -> R.string.steps_in_divider_day
            2 -> R.string.traning_in_divider_day
            3 -> R.string.distances_in_divider_day
            4 -> R.string.activity_in_divider_day
            else -> R.string.custom_in_divider_day

        }
}
