/*
 * Models one weekday slot of a training program: a weekday, an optional training, a start time and
 * a selection flag. Gson reads the training from the "training_id" key and the start time from
 * "start_time". The weekNameR and weekType getters are computed from weekday on each call.
 * weekNameR gives a string resource id for display, and weekType gives a lowercase code, e.g. SAT
 * gives "sat".
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R

class ProgramCreatorTraining {
    var isSelected: Boolean = false

    @SerializedName("training_id")
    var training: TrainingListItem? = null
    /**
     * weekday has no default value, so both constructors must set it. The one-argument constructor
     * leaves training null, startTime 0 and isSelected false.
     */
    var weekday: ProgramWeekday
    @SerializedName("start_time")
    var startTime: Int = 0


    val weekNameR: Int get() {
        return when(weekday) {
            ProgramWeekday.MON -> R.string.monday
            ProgramWeekday.TUE -> R.string.tuesday
            ProgramWeekday.WED -> R.string.wednesday
            ProgramWeekday.THU -> R.string.thursday
            ProgramWeekday.FRI -> R.string.friday
            ProgramWeekday.SAT -> R.string.saturday
            ProgramWeekday.SUN -> R.string.sunday
        }
    }

    val weekType: String get() {
        return when(weekday) {
            ProgramWeekday.MON -> "mon"
            ProgramWeekday.TUE -> "tue"
            ProgramWeekday.WED -> "wed"
            ProgramWeekday.THU -> "thu"
            ProgramWeekday.FRI -> "fri"
            ProgramWeekday.SAT -> "sat"
            ProgramWeekday.SUN -> "sun"
        }
    }

    constructor(weekday: ProgramWeekday) {
        this.weekday = weekday
    }

    constructor(isSelected: Boolean, training: TrainingListItem?, weekday: ProgramWeekday, startTime: Int) {
        this.isSelected = isSelected
        this.training = training
        this.weekday = weekday
        this.startTime = startTime
    }


}
