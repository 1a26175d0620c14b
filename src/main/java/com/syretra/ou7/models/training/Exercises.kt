/*
 * Model of one exercise with Gson-mapped content and media lists, plus mutable progress fields.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class Exercises(
    var id: Int,
    var time: String?,
    var image: String?,
    var type: Int?,
    var active: Boolean,
    @SerializedName("time_in_integer") var timeInInteger: Int?,
    var name: String?,
    var description: String?,
    @SerializedName("pre_audio") var preAudio: List<TrainingMedia>?,
    @SerializedName("squeak_audio") var squeakAudio: List<TrainingMedia>?,
    var audio: List<TrainingMedia>?,
    var video: List<TrainingMedia>?
) {
    /**
     * Fields here are outside the constructor, so a new Exercises starts not done, at progress 0
     * of 0, with progressType -1.
     */
    var isDone = false
    /**
     * Starts null while isOpen starts false, so checks on these two must tell null apart from
     * false.
     */
    var isProgress: Boolean? = null
    var progress = 0
    var progressMax = 0
    var progressType = -1
    var isOpen: Boolean? = false
}
