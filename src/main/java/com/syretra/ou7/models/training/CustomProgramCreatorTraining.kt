/*
 * One training slot in a program being created, with a helper that turns its weekday code into a
 * number.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class CustomProgramCreatorTraining(
    @SerializedName("training_id") var trainingId: Int,
    var trainingCategoryId: Int?,
    var weekday: String,
    @SerializedName("start_time") var startTime: Int?
) {
    /**
     * Maps lowercase three-letter codes from Sunday 1 to Saturday 7; any other string, such as
     * "Mon" or an empty one, gives 0.
     */
    fun getWeekDay(): Int {
        return when (weekday) {
            "fri" -> 6
            "mon" -> 2
            "sat" -> 7
            "sun" -> 1
            "thu" -> 5
            "tue" -> 3
            "wed" -> 4
            else -> 0
        }
    }
}
