/*
 * Holds a training count and a total time stored as Long.
 */
package com.syretra.ou7.models.statistic

class StatisticByPeriodTraining(var count: Int, var time: Long)
