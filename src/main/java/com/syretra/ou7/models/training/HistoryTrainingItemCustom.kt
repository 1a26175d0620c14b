/*
 * History row for a custom training, tagged CUSTOM in the base and with date set to startTime. The
 * constructor derives display ids from a HistoryCustomTrainingItem, and getTargetByTracking
 * formats its goal text.
 */
package com.syretra.ou7.models.training

import android.content.Context

import com.syretra.ou7.R

open class HistoryTrainingItemCustom (
    var id: Int?,
    var startTime: Long?,
    var nameId: Int?,
    var imageId: Int?,
    var norm: Int?,
    var tracking: Int?,
    var target: Float?,
    override var date: Long?
) : HistoryTrainingItemBase(HistoryTrainingItemType.CUSTOM, date){
    /**
     * The image id comes from getImageColorType unless platform is exactly 2, so a null platform
     * also takes that branch.
     */
    constructor(training : HistoryCustomTrainingItem): this(
        training.id,
        training.startTime,
        when(training.type){
            1 -> R.string.training_run
            2 -> R.string.training_walk
            4 -> R.string.training_run_track
            5 -> R.string.training_walking_track
            else -> R.string.empty_string
        },
        if (training.platform != 2) training.getImageColorType() else training.getImageCircleColorType(),
        training.getNormPlusNameByTracking(),
        training.tracking,
        training.target,
        training.startTime
    )

    /**
     * Builds the goal line from the tracking code: 4 shows steps, 3 shows active kcal, 1 shows km
     * and 16 shows rounds. Any other code, including null, returns an empty string.
     */
    fun getTargetByTracking(context: Context) : String {
        var result = ""
        when (tracking){
            4 -> result = "${context.getString(R.string.goal_semicolon)} ${target?.toInt() ?: 0} ${context.getString(R.string.step)}"
            3 -> result = "${context.getString(R.string.goal_semicolon)} ${target?.toInt() ?: 0} ${context.getString(R.string.active_kcal)}"
            // Codes 2 and 5 divide target by 60 and truncate, so a target of 1800 shows 30 min.
            2, 5 -> result = "${context.getString(R.string.goal_semicolon)} ${((target ?: 0f) / 60).toInt()} ${context.getString(R.string.min)}"
            1 -> result = "${context.getString(R.string.goal_semicolon)} $target ${context.getString(R.string.km)} "
            16 -> result = "${context.getString(R.string.goal_semicolon)} ${target?.toInt() ?: 0} ${context.getString(R.string.round_withdot)}"
        }
        return result
    }
}
