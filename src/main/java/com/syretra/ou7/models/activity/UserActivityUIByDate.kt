/*
 * Per-date data for display: names, step count, day, data entries and history trainings.
 */
package com.syretra.ou7.models.activity

import com.syretra.ou7.models.training.HistoryTrainingItemBase

class UserActivityUIByDate(
    var longName: String,
    var shortName: String,
    var step: Int,
    val day: Int,
    var dataList: List<UserActivityData>,
    var trainingList: List<HistoryTrainingItemBase>
)
