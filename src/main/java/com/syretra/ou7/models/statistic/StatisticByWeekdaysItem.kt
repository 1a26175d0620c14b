/*
 * Holds one weekday's totals as floats, plus optional training details, and derives k/m/b labels
 * for steps, distance and calories.
 */
package com.syretra.ou7.models.statistic

class StatisticByWeekdaysItem(var kcal: Float, var time: Float, var km: Float, var step: Float,
                              var trainings: StatisticByWeekdaysItemTraining?) {
    /**
     * Each tier divides the float, truncates to Int and then integer-divides by 10, so 2500f steps
     * gives 25 and then 2, which prints "2k". Below the threshold the raw float prints, such as
     * "850.0".
     */
    val shortStep: String
        get() {
            return when {
                step > 1000000000 -> "${(step / 100000000).toInt() / 10}b"
                step > 1000000 -> "${(step / 100000).toInt() / 10}m"
                step > 1000 -> "${(step / 100).toInt() / 10}k"
                else -> step.toString()
            }
        }
    val shortKm: String
        get() {
            return when {
                km > 1000000000 -> "${(km / 100000000).toInt() / 10}b"
                km > 1000000 -> "${(km / 100000).toInt() / 10}m"
                km > 1000 -> "${(km / 100).toInt() / 10}k"
                else -> km.toString()
            }
        }
    val shortKcal: String
        get() {
            return when {
                kcal > 1000000000 -> "${(kcal / 100000000).toInt() / 10}b"
                kcal > 1000000 -> "${(kcal / 100000).toInt() / 10}m"
                kcal > 1000 -> "${(kcal / 100).toInt() / 10}k"
                else -> kcal.toString()
            }
        }
}
