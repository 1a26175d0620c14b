/*
 * Holds period data, weekday stats and a training list, and createTraining rebuilds that list by
 * merging system and custom entries sorted newest first.
 */
package com.syretra.ou7.models.statistic

import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryTrainingItem

class StatisticDisplay(var period: StatisticByPeriodDisplay, var weekdays: List<StatisticByWeekdays>?,
                       var trainings: List<HistoryTrainingItem>?) {

    /**
     * Besides returning the list, this overwrites the trainings field, so later readers of
     * trainings see the rebuilt list.
     */
    fun createTraining(system: List<CustomProgramTraining>, custom: List<HistoryCustomTrainingItem>):
            List<HistoryTrainingItem> {
        val result: MutableList<HistoryTrainingItem> = mutableListOf()

        // Системные тренировки без имени и картинки пропускаем
        result.addAll(system.filter { it.training?.name != null || it.training?.image != null }
                .map { HistoryTrainingItem(it) })
        // Every custom entry is kept, since the name and image filter applies only to system
        // entries.
        result.addAll(custom.map { HistoryTrainingItem(it) })

        // Сортировка по дате (стартовое время), от новых к старым
        val cmp = Comparator<HistoryTrainingItem> { o1, o2 -> compareValues(o2.startTime, o1.startTime) }
        // sortWith is stable, so entries with equal start times keep the system-before-custom
        // order.
        result.sortWith(cmp)

        trainings = result
        return result
    }
}
