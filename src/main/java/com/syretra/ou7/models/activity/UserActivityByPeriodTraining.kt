/*
 * Groups a period's training count and time with two lists of completed trainings: one of
 * CustomProgramTraining and one of HistoryCustomTrainingItem.
 */
package com.syretra.ou7.models.activity

import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.models.training.HistoryCustomTrainingItem

class UserActivityByPeriodTraining(
    var count: Int,
    var time: Int,
    var system: List<CustomProgramTraining>,
    var custom: List<HistoryCustomTrainingItem>
)
