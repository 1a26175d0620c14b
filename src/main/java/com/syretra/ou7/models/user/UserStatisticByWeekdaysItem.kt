/*
 * Holds one weekday's totals for calories, time, distance and steps, plus an optional training
 * count. Steps, distance and calories each have a formatter that picks a b, m or k suffix by
 * magnitude. Each formatter floors the value to whole units of that suffix.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

class UserStatisticByWeekdaysItem (
    var kcal: Float,
    var time: Float,
    var km: Float,
    var step: Float,
    @SerializedName("trainings_count")
    var trainingsCount: Int?
){
    fun getShortStep(): String{
        return when{
            // 1500 steps becomes 15 after dividing by 100, and the integer division 15/10 gives 1,
            // so the result is "1k". Exactly 1000 is not above the threshold, so it prints "1000".
            step > 1000000000 -> {((step / 100_000_000).toInt() / 10).toString()+"b"}
            step > 1000000 -> {((step / 100_000).toInt() / 10).toString()+"m"}
            step > 1000 -> {((step / 100).toInt() / 10).toString()+"k"}
            else -> step.toInt().toString()
        }
    }

    /**
     * Unlike steps and kcal, distances below the thresholds keep the float text, so 5.25 prints
     * "5.25".
     */
    fun getShortKm(): String{
        return when{
            km > 1000000000 -> {((km / 100_000_000).toInt() / 10).toString()+"b"}
            km > 1000000 -> {((km / 100_000).toInt() / 10).toString()+"m"}
            km > 1000 -> {((km / 100).toInt() / 10).toString()+"k"}
            else -> km.toString()
        }
    }

    /**
     * Below the thresholds, kcal is truncated, so 999.9 prints "999".
     */
    fun getShortKcal(): String{
        return when{
            kcal > 1000000000 -> {((kcal / 100_000_000).toInt() / 10).toString()+"b"}
            kcal > 1000000 -> {((kcal / 100_000).toInt() / 10).toString()+"m"}
            kcal > 1000 -> {((kcal / 100).toInt() / 10).toString()+"k"}
            else -> kcal.toInt().toString()
        }
    }
}
