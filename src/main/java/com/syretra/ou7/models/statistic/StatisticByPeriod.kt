/*
 * Holds one period's totals for calories, time, distance, steps and trainings, and derives short
 * k/m/b text labels for steps, distance and calories.
 */
package com.syretra.ou7.models.statistic

class StatisticByPeriod(var kcal: Float, var time: Float, var km: Float, var step: Int,
                        var trainings: StatisticByPeriodTraining) {

    /**
     * Two-step integer division drops the fraction, so 1,234,567 steps gives 12 and then 1, which
     * prints "1m" and not "1.2m". The comparisons are strict, so exactly 1000 prints "1000".
     */
    val shortStep: String
        get() {
            return when {
                step > 1000000000 -> "${step / 100000000 / 10}b"
                step > 1000000 -> "${step / 100000 / 10}m"
                step > 1000 -> "${step / 100 / 10}k"
                else -> step.toString()
            }
        }
    /**
     * Uses the same tiers, with the float truncated to Int first. At or below 1000 the raw float
     * prints, so 12.5 gives "12.5".
     */
    val shortKm: String
        get() {
            return when {
                km > 1000000000 -> "${(km / 100000000).toInt() / 10}b"
                km > 1000000 -> "${(km / 100000).toInt() / 10}m"
                km > 1000 -> "${(km / 100).toInt() / 10}k"
                else -> km.toString()
            }
        }
    /**
     * Unlike shortKm, small values are truncated to a whole number, so 99.9 prints "99".
     */
    val shortKcal: String
        get() {
            return when {
                kcal > 1000000000 -> "${(kcal / 100000000).toInt() / 10}b"
                kcal > 1000000 -> "${(kcal / 100000).toInt() / 10}m"
                kcal > 1000 -> "${(kcal / 100).toInt() / 10}k"
                else -> kcal.toInt().toString()
            }
        }
}
