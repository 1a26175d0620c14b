/*
 * Holds one period's activity metrics, all nullable, with doneDate read from the JSON key
 * done_date through Gson; two secondary constructors build a record that carries a single metric.
 */
package com.syretra.ou7.models.activity

import com.google.gson.annotations.SerializedName

class ActivityByPeriod(
    var kcal: Float? ,
    var time: Int?,
    var step: Int?,
    var km: Float?,
    @SerializedName("done_date") var doneDate: Long?,
    var heartRate : Int?,
    var speed : Float?,
    var speedAverage: Float?,
    var speedMax: Float?,
    var maxCadence: Float?
) {

    // Только шаги
    constructor(step: Int, doneDate: Long?) : this(
        kcal = 0f,
        time = 0,
        step = step,
        km = 0f,
        doneDate = doneDate,
        heartRate = 0,
        speed = 0f,
        speedAverage = 0f,
        speedMax = 0f,
        maxCadence = 0f
    )

    /**
     * Calories-only record: every other metric is set to zero rather than null. Overloads are
     * chosen by argument type, so ActivityByPeriod(5, date) builds a steps record and
     * ActivityByPeriod(5f, date) builds a calories record.
     */
    constructor(kcall: Float, doneDate: Long?) : this(
        kcal = kcall,
        time = 0,
        step = 0,
        km = 0f,
        doneDate = doneDate,
        heartRate = 0,
        speed = 0f,
        speedAverage = 0f,
        speedMax = 0f,
        maxCadence = 0f
    )

}
