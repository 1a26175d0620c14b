/*
 * Groups the year, month and week totals with a per-weekday list.
 */
package com.syretra.ou7.models.statistic

class StatisticData(var year: StatisticByPeriod, var month: StatisticByPeriod,
                    var week: StatisticByPeriod, var weekdays: List<StatisticByWeekdays>)
