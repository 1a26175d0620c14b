/*
 * Holds one training as parsed with Gson, plus client-side player state: start and end times,
 * whether music played, a restored position and an Int per screen orientation.
 * TrainingItemForPlayer's constructor reads it to build the player's exercise list.
 */
package com.syretra.ou7.models.training

import android.content.res.Configuration
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "level" fills levelText, while level is read from "level_to_int".
 */
class TrainingItem(
    @SerializedName("user_training_id")
    var userTrainingId: Int?,
    var id: Int?,
    var destination: Int,
    var category: TrainingCategoryItem?,
    @SerializedName("time_to_int")
    var timeToInt: Int?,
    var time: String?,
    var active: Boolean?,
    var image: String?,
    @SerializedName("activity_to_int")
    var activityToInt: Int?,
    var activity: String?,
    var name: String?,
    var description: String?,
    @SerializedName("level_to_int")
    var level: Int?,
    @SerializedName("countdown_time")
    var countdownTime: Int?,
    var types: List<Int>?,
    @SerializedName("level")
    var levelText: String?,
    var position: Int?,
    @SerializedName("level_title")
    var levelTitle: String?,
    var audio: List<TrainingMedia>,
    @SerializedName("post_audio")
    var postAudio: List<TrainingMedia>,
    var exercises: List<Exercises>,
    @SerializedName("squeak_when_begin")
    var squeakWhenBegin: List<TrainingMedia>,
    @SerializedName("squeak_when_end")
    var squeakWhenEnd: List<TrainingMedia>,
    @SerializedName("well_done")
    var wellDone: List<TrainingMedia>,
    @SerializedName("countdown_audio")
    var countdownAudio: List<TrainingMedia>,
    var advice: List<TrainingMedia>,
    var filesForLoading: List<TrainingMedia>,
    var stopCount : Int = 0
) {
    var startTime : Long? = null
    var endTime : Long? = null
    var musicPlayed : Boolean = false
    var restoredPosition : Int? = null
    /**
     * Both orientation keys start at 0. The map is mutable, so the value for each orientation can
     * be updated.
     */
    var orientation = mutableMapOf(
        Configuration.ORIENTATION_PORTRAIT to 0,
        Configuration.ORIENTATION_LANDSCAPE to 0
    )
    /**
     * An empty filesForLoading returns true, meaning nothing is left to load.
     */
    fun trainingIsLoaded() : Boolean{
        return filesForLoading.isEmpty()
    }
}
