/*
 * Mirrors ActivityByPeriod for sending, except that kcal is an Int; the secondary constructor
 * copies an ActivityByPeriod field by field.
 */
package com.syretra.ou7.models.activity

import com.google.gson.annotations.SerializedName

class ActivityByPeriodToBack(
    var kcal: Int?,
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

    /**
     * toInt truncates kcal toward zero, so 12.9f becomes 12 and -0.5f becomes 0; a null kcal stays
     * null through the safe call.
     */
    constructor(item: ActivityByPeriod) : this(
        kcal = item.kcal?.toInt(),
        time = item.time,
        step = item.step,
        km = item.km,
        doneDate = item.doneDate,
        heartRate = item.heartRate,
        speed = item.speed,
        speedAverage = item.speedAverage,
        speedMax = item.speedMax,
        maxCadence = item.maxCadence
    )

}
