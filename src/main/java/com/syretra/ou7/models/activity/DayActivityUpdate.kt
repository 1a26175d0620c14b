/*
 * Wraps a list of converted per-period activity records in one object.
 */
package com.syretra.ou7.models.activity

class DayActivityUpdate(
    var activity: List<ActivityByPeriodToBack>
)
