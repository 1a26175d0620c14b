/*
 * Gson-mapped model of a saved custom program; annotated fields read snake_case JSON keys, and
 * schedule holds its CustomProgramTraining entries.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class CustomProgram(
    var id: Int,
    var name: String,
    var active: Boolean,
    @SerializedName("duration_in_days") var durationInDays: Int,
    @SerializedName("count_of_done_trainings") var countOfDoneTrainings: Int,
    @SerializedName("created_at") var createdAt: Int,
    var schedule: List<CustomProgramTraining>
)
