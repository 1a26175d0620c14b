/*
 * Holds a step count for one day; stepsOld defaults to zero.
 */
package com.syretra.ou7.models.activity

class UserActivityBigRing (
    var steps: Int,
    var day: Int,
    var stepsOld: Int = 0
)
