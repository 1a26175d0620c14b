/*
 * Flattens several training sources into one history row with nullable display fields. Each
 * secondary constructor maps one source type, and none of them passes platform, so it stays at its
 * default of 1.
 */
package com.syretra.ou7.models.training

import com.syretra.ou7.R

class HistoryTrainingItem(
    var date : Long?,
    var startTime : Long?,
    var count : Int?,
    var name : String?,
    var time : String?,
    var timeInt : Int?,
    var image : String?,
    var description : String?,
    var system : HistoryTrainingTraining?,
    var custom : HistoryCustomTrainingItem?,
    var nameId : Int?,
    var platform: Int? = 1
) {
    constructor(date : Long, count: Int): this(
        date, null, count, "", "", 0,
        "", "", null, null, null
    )

    /**
     * timeInt takes the text up to the first space, so "30 min" becomes "30 " and then "30", which
     * gives 30. Text without a space is parsed whole, and text that is not a number gives 0.
     * description is filled with the level.
     */
    constructor(training: HistoryTrainingTraining): this(
        null, null, null, training.name, training.time,
        try { training.time.replaceAfter(" ", "").replace(" ", "").toInt() } catch (ignored: Exception) {0},
        training.image, training.level, training, null, null
    )

    /**
     * startTime comes from the program date. description joins time and level text, so a null
     * level yields "20 min, ". A HistoryTrainingTraining is rebuilt with 0 or empty defaults for
     * missing fields.
     */
    constructor(training: CustomProgramTraining): this(
        null, training.date, null, training.training?.name, training.training?.time,
        try { training.training?.time?.replaceAfter(" ", "")?.replace(" ", "")?.toInt() ?: 0} catch (ignored: Exception) {0},
        training.training?.image, (training.training?.time ?: "") + ", " + (training.training?.levelText ?: ""),
        HistoryTrainingTraining(
            training.training?.id ?: 0,
            training.training?.categoryId,
            TrainingCategory(training.training?.categoryId),
            training.training?.name ?: "",
            training.training?.time ?: "",
            training.training?.image ?: "",
            training.training?.levelText ?: "",
            training.training?.level ?: 0,
            training.training?.activity ?: "",
            training.training?.description ?: ""
        ),
        null, null
    )

    /**
     * Duration is (endTime - startTime) / 60, with a missing time counted as 0. A start of 1000
     * and an end of 2800 give 30, which is used as both the time text and timeInt.
     */
    constructor(training : HistoryCustomTrainingItem) : this(
        null, training.startTime, null, null,
        (((training.endTime ?: 0L) - (training.startTime ?: 0L)) / 60).toString(),
        (((training.endTime ?: 0L) - (training.startTime ?: 0L)) / 60).toInt(),
        training.img ?: "",
        "training.description",
        null, training,
        when (training.type){
            // Types 1, 2, 4 and 5 get names, and any other type, including 3 or null, falls to
            // empty_string.
            1 -> R.string.training_run
            2 -> R.string.training_walk
            4 -> R.string.training_run_track
            5 -> R.string.training_walking_track
            else -> R.string.empty_string
        }
    )
}
