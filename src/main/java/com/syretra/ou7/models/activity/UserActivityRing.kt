/*
 * Holds a day's steps against a max value; stepsOld defaults to zero.
 */
package com.syretra.ou7.models.activity

class UserActivityRing(
    var max: Int,
    var steps: Int,
    var dayOfWeek: Int,
    var stepsOld: Int = 0
)
