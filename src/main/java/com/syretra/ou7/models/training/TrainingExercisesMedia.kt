/*
 * Describes one exercise block: its timing, texts and grouped media lists such as pre-audio,
 * squeaks, video, advice and files to load. It only carries data and has no logic.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class TrainingExercisesMedia(
    var id: Int,
    var time: String?,
    var image: String?,
    var type: Int?,
    var active: Boolean,
    @SerializedName("time_in_integer")
    var timeInInteger: Int?,
    var name: String?,
    var description: String?,
    @SerializedName("pre_audio")
    var preAudio: List<TrainingMedia>?,
    @SerializedName("squeak_audio")
    var squeakAudio: List<TrainingMedia>?,
    var audio: List<TrainingMedia>?,
    var video: List<TrainingMedia>?,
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
    var filesForLoading: List<TrainingMedia>
)
