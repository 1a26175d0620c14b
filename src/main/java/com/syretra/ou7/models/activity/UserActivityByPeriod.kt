/*
 * Holds a period's totals and its trainings, and formats step, km and kcal as short strings with a
 * k, m or b suffix.
 */
package com.syretra.ou7.models.activity

class UserActivityByPeriod(
    var kcal: Float,
    var time: Float,
    var km: Float,
    var step: Int,
    var trainings: UserActivityByPeriodTraining
) {

    /**
     * Integer division drops the fraction, so 1,234,567 goes to 12 and then 1, giving "1m". The
     * bounds are strict, so exactly 1000 prints "1000".
     */
    fun getShortStep(): String {
        return if (step > 1000000000) {
            (step / 100000000 / 10).toString() + "b"
        } else if (step > 1000000) {
            (step / 100000 / 10).toString() + "m"
        } else if (step > 1000) {
            (step / 100 / 10).toString() + "k"
        } else {
            step.toString()
        }
    }

    /**
     * Uses the same thresholds on a Float, where toInt truncates: 2500.7 becomes 25 and then 2,
     * giving "2k". Below 1000 the raw Float prints with its decimal, for example "12.5".
     */
    fun getShortKm(): String {
        return if (km > 1000000000) {
            ((km / 100000000).toInt() / 10).toString() + "b"
        } else if (km > 1000000) {
            ((km / 100000).toInt() / 10).toString() + "m"
        } else if (km > 1000) {
            ((km / 100).toInt() / 10).toString() + "k"
        } else {
            km.toString()
        }
    }

    /**
     * Works like getShortKm, but the fallback truncates to an Int, so 999.9 prints "999".
     */
    fun getShortKcal(): String {
        return if (kcal > 1000000000) {
            ((kcal / 100000000).toInt() / 10).toString() + "b"
        } else if (kcal > 1000000) {
            ((kcal / 100000).toInt() / 10).toString() + "m"
        } else if (kcal > 1000) {
            ((kcal / 100).toInt() / 10).toString() + "k"
        } else {
            kcal.toInt().toString()
        }
    }

}
