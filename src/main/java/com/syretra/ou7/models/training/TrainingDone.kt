/*
 * Records the result of one training run for Gson serialization. It covers success, player use, an
 * extra device, exercise and stop counts, end time and category. The constructor sets every field
 * except platform, which keeps its initial value of 1.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class TrainingDone {
    var platform = 1

    /**
     * The names cross over: userTrainingId maps to the JSON key "id", while the property named id
     * maps to "training_id".
     */
    @SerializedName("id")
    var userTrainingId: Int? = null

    @SerializedName("training_id")
    var id: Int? = null

    @SerializedName("is_success")
    var success: Boolean = false

    @SerializedName("player_on")
    var playerOn: Boolean = false

    @SerializedName("extra_device")
    var extraDevice: String? = null

    @SerializedName("exercise_count")
    var exercisesCount: Int = 0

    @SerializedName("stop_count")
    var stopCount: Int = 0

    @SerializedName("end_time")
    var end_time: Long? = null
    /**
     * categoryId and platform have no SerializedName, so Gson uses the property names themselves
     * as JSON keys.
     */
    var categoryId: Int? = null

    constructor(
        userTrainingId: Int?,
        id: Int?,
        success: Boolean,
        playerOn: Boolean,
        extraDevice: String?,
        exercisesCount: Int,
        stopCount: Int,
        end_time: Long?,
        categoryId: Int?
    ) {
        this.userTrainingId = userTrainingId
        this.id = id
        this.success = success
        this.playerOn = playerOn
        this.extraDevice = extraDevice
        this.exercisesCount = exercisesCount
        this.stopCount = stopCount
        this.end_time = end_time
        this.categoryId = categoryId
    }
}
