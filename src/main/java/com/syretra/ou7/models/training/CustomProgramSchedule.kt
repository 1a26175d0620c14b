/*
 * Holds seven Boolean flags, one for each weekday from Monday through Sunday.
 */
package com.syretra.ou7.models.training

data class CustomProgramSchedule(
        var mon: Boolean, var tue: Boolean, var wed: Boolean, var thu: Boolean,
        var fri: Boolean, var sat: Boolean, var sun: Boolean
)
