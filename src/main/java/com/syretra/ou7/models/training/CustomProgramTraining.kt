/*
 * One scheduled entry of a program: its training, done flag, date and start time.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

data class CustomProgramTraining(
    var training: TrainingListItem?,
    @SerializedName("is_done") var done: Boolean,
    var date: Long?,
    @SerializedName("start_time") var startTime: Long?
) {
    /**
     * These two sit in the body, so equals, hashCode, copy and toString ignore duration and
     * performed.
     */
    var duration = 0
    var performed = 0
}
