/*
 * Builds the Google Fit DataReadRequest objects that the readers use. Each request sums step,
 * distance and related deltas into time buckets over a range, with server queries enabled. Each
 * builder returns null instead of a request when the range is empty or reversed, and
 * GoogleFitManager then skips the read. The day and week ranges are computed from the current
 * local time. One private builder backs the day, widget and forced requests, which differ only in
 * bucket size.
 */
package com.syretra.ou7.activity_readers.google_fit

import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Derived step stream from Google Play services. The week request and the shared builder use it as
 * their step source in place of raw step data.
 */
private val ESTIMATED_STEP_DELTAS = DataSource.Builder()
        .setDataType(DataType.AGGREGATE_STEP_COUNT_DELTA)
        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
        .setType(DataSource.TYPE_DERIVED)
        .setStreamName("estimated_steps")
        .setAppPackageName("com.google.android.gms")
        .build()

/**
 * The range runs from today's local midnight to now in 10-minute buckets, so at 14:30 it holds 87
 * buckets. The result is null only when now has not passed the computed start.
 */
fun queryDayFitnessData(): DataReadRequest? {
    val calendar = Calendar.getInstance()
    val nowMilSec = calendar.timeInMillis
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    val startTimeInMilSec = calendar.timeInMillis
    return if (nowMilSec > startTimeInMilSec)
        queryFitnessData(startTimeInMilSec, nowMilSec, 10, TimeUnit.MINUTES)
    else
        null
}

/**
 * Steps back one week and then to that day's midnight. At 14:30 on a Wednesday the range starts at
 * 00:00 the previous Wednesday and holds 183 hourly buckets, the last one half full.
 */
fun queryWeekFitnessData(): DataReadRequest? {
    val calendar = Calendar.getInstance()
    val nowMilSec = calendar.timeInMillis
    calendar.add(Calendar.WEEK_OF_YEAR, -1)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    val startTimeInMilSec = calendar.timeInMillis
    return if (nowMilSec > startTimeInMilSec)
        DataReadRequest.Builder()
                .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .bucketByTime(1, TimeUnit.HOURS)
                .setTimeRange(startTimeInMilSec, nowMilSec, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build()
    else
        null
}

fun queryWidgetData(startTimeInMilSec: Long, endTimeInMilSec: Long): DataReadRequest? =
    queryFitnessData(startTimeInMilSec, endTimeInMilSec, 1, TimeUnit.HOURS)


/**
 * Uses 10-minute buckets, 144 for a full day, against the 1-hour buckets of queryWidgetData above.
 */
fun queryForciblyData(startTimeInMilSec: Long, endTimeInMilSec: Long): DataReadRequest? =
        queryFitnessData(startTimeInMilSec, endTimeInMilSec, 10, TimeUnit.MINUTES)

/**
 * The range ends at the current instant. timeInMillis is an epoch value, so the GMT+5 zone and the
 * locale do not change it. With periodInSec 60 and a start 30 minutes ago, the request holds 30
 * buckets.
 */
fun queryTrainingFitnessData(
    startTimeInMilSec: Long,
    periodInSec: Int
): DataReadRequest? {
    val calendar = Calendar.getInstance(
        TimeZone.getTimeZone("GMT+5"),
        Locale(getLanguageCode(), getLanguageCodeAllCaps())
    )
    val nowMilSec = calendar.timeInMillis
    return if (nowMilSec > startTimeInMilSec)
        DataReadRequest.Builder()
            .aggregate(DataType.AGGREGATE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
            .bucketByTime(periodInSec, TimeUnit.SECONDS)
            .setTimeRange(startTimeInMilSec, nowMilSec, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build()
    else
        null
}

/**
 * Uses the same aggregates with an explicit end and adds a speed summary per bucket. Returns null
 * unless the end is after the start.
 */
fun queryTrainingFitnessData(
    startTimeInMilSec: Long,
    endTimeInMilSec: Long,
    periodInSec: Int
): DataReadRequest? =
        if (endTimeInMilSec > startTimeInMilSec)
            DataReadRequest.Builder()
                    .aggregate(DataType.AGGREGATE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                    .aggregate(DataType.TYPE_SPEED, DataType.AGGREGATE_SPEED_SUMMARY)
                    .bucketByTime(periodInSec, TimeUnit.SECONDS)
                    .setTimeRange(startTimeInMilSec, endTimeInMilSec, TimeUnit.MILLISECONDS)
                    .enableServerQueries()
                    .build()
        else
            null

/**
 * Aggregates steps from the estimated stream, plus distance, move minutes and calories, into
 * buckets of period in timeUnit.
 */
private fun queryFitnessData(startTimeInMilSec: Long,
                             endTimeInMilSec: Long,
                             period: Int,
                             timeUnit: TimeUnit): DataReadRequest? =
        if (endTimeInMilSec > startTimeInMilSec)
            DataReadRequest.Builder()
                    .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                    .aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
                    .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                    .bucketByTime(period, timeUnit)
                    .setTimeRange(startTimeInMilSec, endTimeInMilSec, TimeUnit.MILLISECONDS)
                    .enableServerQueries()
                    .build()
        else
            null
