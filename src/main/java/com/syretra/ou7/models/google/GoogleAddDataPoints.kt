/*
 * Holds a batch of data points for one data source, together with min-start and max-end times in
 * nanoseconds; every field stays mutable after construction.
 */
package com.syretra.ou7.models.google

class GoogleAddDataPoints {
    var dataSourceId: String
    var minStartTimeNs: Long
    var maxEndTimeNs: Long
    var point: List<GoogleDataPoint>

    constructor(
        dataSourceId: String,
        minStartTimeNs: Long,
        maxEndTimeNs: Long,
        point: List<GoogleDataPoint>
    ) {
        this.dataSourceId = dataSourceId
        this.minStartTimeNs = minStartTimeNs
        this.maxEndTimeNs = maxEndTimeNs
        this.point = point
    }
}
