/*
 * Holds a training count and time, together with lists of system-program and custom training
 * entries.
 */
package com.syretra.ou7.models.statistic

import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.models.training.HistoryCustomTrainingItem

class StatisticByWeekdaysItemTraining(var count: Int, var time: Int,
                                      var system: List<CustomProgramTraining>,
                                      var custom: List<HistoryCustomTrainingItem>)
