/*
 * Holds one data point: start and end times in nanoseconds, a data type name, and a list of
 * values, each wrapping a single float.
 */
package com.syretra.ou7.models.google

class GoogleDataPoint {
    var startTimeNanos: Long
    var endTimeNanos: Long
    var dataTypeName: String
    var value: List<GoogleDataPointValue>

    constructor(
        startTimeNanos: Long,
        endTimeNanos: Long,
        dataTypeName: String,
        value: List<GoogleDataPointValue>
    ) {
        this.startTimeNanos = startTimeNanos
        this.endTimeNanos = endTimeNanos
        this.dataTypeName = dataTypeName
        this.value = value
    }
}
