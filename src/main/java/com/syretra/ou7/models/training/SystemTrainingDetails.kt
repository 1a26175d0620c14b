/*
 * Describes one exercise of a system training by type, position and id, using snake_case JSON
 * keys. The position cannot be null and starts at 0, while both ids can be null.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class SystemTrainingDetails {

    @SerializedName("exercise_type")
    var exerciseType: Int? = null

    @SerializedName("exercise_position")
    var exercisePosition: Int = 0

    @SerializedName("exercise_id")
    var exerciseId: Int? = null

    constructor(exerciseType: Int?, exercisePosition: Int, exerciseId: Int?) {
        this.exerciseType = exerciseType
        this.exercisePosition = exercisePosition
        this.exerciseId = exerciseId
    }
}
