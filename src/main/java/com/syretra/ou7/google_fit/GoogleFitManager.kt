/*
 * Reads step, distance, move-minute, heart-point and calorie history from the Google Fit History
 * API and folds it into per-day ActivityByPeriod totals for the UI and a widget. A week read of
 * hourly buckets fills a seven-entry ring map keyed by day of year and publishes it on
 * ringListUpdate. A today read fills activityDayData, updates today's ring through ringUpdate and
 * sends formatted values on dataListUpdate. Widget and history reads collect into the shared
 * activityData map and pass the resulting list to a callback from the caller. The mutable today
 * Calendar is reused as a scratch date by the dump routines, so its value changes during every
 * read.
 */
package com.syretra.ou7.google_fit

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.activity.UserActivityDataIndex
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.utils.createTextFromTime
import com.syretra.ou7.utils.createTextFromValue
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Results arrive in Task success listeners, and every failure listener is empty, so a failed read
 * or write emits nothing.
 */
class GoogleFitManager {
    /**
     * ReplaySubject replays every past emission to each new subscriber, so a late subscriber
     * receives all ring lists sent so far, not only the latest.
     */
    var ringListUpdate: Subject<List<UserActivityRing>> = ReplaySubject.create()
    /**
     * Carries the position of today's ring in the published list; with the seven rings built by
     * weekRings this is 6.
     */
    var ringUpdate: Subject<Int> = ReplaySubject.create()
    /**
     * Each emission is one formatted value tagged with a slot: 0 kilocalories, 1 active time, 3
     * kilometres, 4 heart value, as fillTodayDate assigns them.
     */
    var dataListUpdate: Subject<UserActivityDataIndex> = ReplaySubject.create()
    /**
     * Today's running totals; set to null before each day read and created by the first step data
     * point.
     */
    private var activityDayData: ActivityByPeriod? = null

    /**
     * Scopes used both to check and to request consent on the signed-in account; covers read and
     * write access on step, calorie, heart, move-minute, distance, activity, basal-rate, height
     * and weight types.
     */
    private val fitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_POINTS, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_HEART_POINTS, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
        .build()

    /**
     * Multiplier in the kilocalorie estimate; at 1.0 it leaves the product unchanged.
     */
    private val coefficientWalkWithAverageSpeed = 1.0F

    /**
     * Shared scratch calendar: the dump routines set it to each data point's end time, so after a
     * read it holds the last point's date rather than the current moment, until printDayData or
     * refreshTodayIfNeeded reassigns it.
     */
    private var today: Calendar = Calendar.getInstance()
    /**
     * Day number that the week read treats as today and skips; after construction only
     * refreshTodayIfNeeded changes it.
     */
    private var todayDayOfYear: Int = Calendar.getInstance()[Calendar.DAY_OF_YEAR]

    /**
     * Derived step stream from the Google Play services package; assigned in init and used as the
     * source of every step aggregate below.
     */
    private val ESTIMATED_STEP_DELTAS: DataSource
    /**
     * Captured once at construction for the permission check and request, while the read paths
     * fetch the last signed-in account again at call time.
     */
    private var googleAccount = GoogleSignIn.getLastSignedInAccount(App.context)


    /**
     * Day-of-year map filled by the week, widget and history dump routines; each read callback
     * clears it first, so reads running at the same time share and reset one map.
     */
    private var activityData = mutableMapOf<Int, ActivityByPeriod>()
    /**
     * Field initialisers run in declaration order, so today is already set when weekRings reads
     * it; keys are days of year so activityData totals land on the matching ring.
     */
    private var ringList: MutableMap<Int, UserActivityRing> = weekRings()

    /**
     * Seven rings from six days back to today, each with goal prefs.userStepNorm and zero steps;
     * mutableMapOf keeps insertion order, so today comes last. Keys come from dayOfYearBefore,
     * which wraps across the year, while the third argument subtracts directly: on day 3 of a year
     * after a 365-day year, the key six days back is 362 but the stored value is -3.
     */
    private fun weekRings(): MutableMap<Int, UserActivityRing> = mutableMapOf(
        Pair(dayOfYearBefore(6), UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR] - 6)),
        Pair(dayOfYearBefore(5), UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR] - 5)),
        Pair(dayOfYearBefore(4), UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR] - 4)),
        Pair(dayOfYearBefore(3), UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR] - 3)),
        Pair(dayOfYearBefore(2), UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR] - 2)),
        Pair(dayOfYearBefore(1), UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR] - 1)),
        Pair(today[Calendar.DAY_OF_YEAR], UserActivityRing(prefs.userStepNorm, 0, today[Calendar.DAY_OF_YEAR])),
    )

    init {
        // Must be built before any query builder runs, since every step aggregate reads this
        // source.
        ESTIMATED_STEP_DELTAS = DataSource.Builder()
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_DERIVED)
            .setStreamName("estimated_steps")
            .setAppPackageName("com.google.android.gms")
            .build()

    }

    /**
     * True when the account captured at construction does not hold every scope in fitnessOptions.
     */
    fun googleAccountLacksPermissions(): Boolean {
        return !GoogleSignIn.hasPermissions(googleAccount, fitnessOptions)
    }

    /**
     * A fresh calendar handles month and year rollover: asking for 2 days on 1 January after a
     * 365-day year gives 364.
     */
    private fun dayOfYearBefore(days: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return calendar[Calendar.DAY_OF_YEAR]
    }


    /**
     * Starts the consent flow; the outcome is delivered to that activity's result callback under
     * C.REQUEST_OAUTH_REQUEST_CODE.
     */
    fun requestGoogleAccount(activity: BaseActivity) {
        GoogleSignIn.requestPermissions(
            activity,
            // request code of the Google Fit permission result
            C.REQUEST_OAUTH_REQUEST_CODE,
            googleAccount,
            fitnessOptions
        )
    }

    /**
     * Week flow: clears activityData, reads hourly buckets for the past week, then printData
     * writes the per-day step totals into ringList and publishes the list. The second clear inside
     * the callback drops anything another read left in the shared map in the meantime.
     */
    fun readWeekHistoryData() {
        activityData.clear()
        readData(queryWeekFitnessData(), object : OnSuccessListener<DataReadResponse> {
            override fun onSuccess(response: DataReadResponse) {
                activityData.clear()
                printData(response)
            }

        })
    }

    /**
     * Day flow: resets activityDayData, reads today's buckets, then printDayData fills
     * activityDayData and updates today's ring and the value slots.
     */
    fun readDayHistoryData() {
        activityDayData = null
        readData(queryDayFitnessData(), object : OnSuccessListener<DataReadResponse> {
            override fun onSuccess(response: DataReadResponse) {
                activityDayData = null
                printDayData(response)
            }

        })
    }

    /**
     * A null request, as queryDayFitnessData returns just after midnight, or no signed-in account
     * ends the call with no read and no callback.
     */
    private fun readData(
        dataReadRequest: DataReadRequest?,
        gogleFitDataSuccessListener: OnSuccessListener<DataReadResponse>
    ) {
        if (dataReadRequest != null) {
            GoogleSignIn.getLastSignedInAccount(App.context)?.let {
                Fitness.getHistoryClient(App.context, it)
                    .readData(dataReadRequest)
                    .addOnSuccessListener(gogleFitDataSuccessListener)
                    .addOnFailureListener { }
            }
        }
    }

    /**
     * Spans local midnight to now. Milliseconds are not reset, so at 00:00:00.400 the start equals
     * now and null is returned.
     */
    private fun queryDayFitnessData(): DataReadRequest? {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startTime = calendar.timeInMillis
        if (now > startTime) {
            return queryFitnessData(startTime, now)
        }
        return null
    }

    /**
     * Starts at midnight seven days back, so on a Wednesday afternoon it covers the previous
     * Wednesday through today, eight calendar days. printData ignores the oldest day because
     * ringList has no key for it. About 180 hourly buckets result.
     */
    private fun queryWeekFitnessData(): DataReadRequest {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startTime = calendar.timeInMillis
        val readRequest: DataReadRequest = DataReadRequest.Builder()
            .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime, now, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build()

        return readRequest
    }

    /**
     * A bucket is skipped when its activity summary contains a point from the "user_input" stream,
     * so manually entered activity stays out of the step totals. A bucket with no summary is still
     * read.
     */
    private fun printData(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            for (bucket in dataReadResult.buckets) {
                val isManual: Boolean = bucket.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)?.dataPoints
                    ?.any { it.originalDataSource.streamName == "user_input" }
                    ?: false

                if (!isManual) {
                    val dataSets = bucket.dataSets
                    for (dataSet in dataSets) {
                        dumpWeekDataSet(dataSet)
                    }
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {
            // In a response without buckets, a missing summary counts as manual, so nothing is
            // read.
            val isManual: Boolean = dataReadResult.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)?.dataPoints
                ?.any { it.originalDataSource.streamName == "user_input" }
                ?: true


            if (!isManual) {
                for (dataSet in dataReadResult.dataSets) {
                    dumpWeekDataSet(dataSet)
                }
            }
        }

        // Only days present in activityData overwrite ring steps; other rings keep their earlier
        // counts. Today's ring is never set here because dumpWeekStepDataSet skips today.
        for (dayActivity in activityData) {
            ringList[dayActivity.key]?.steps = activityData[dayActivity.key]?.step ?: 0
        }
        // Insertion order is kept, so subscribers receive rings oldest first with today last.
        ringListUpdate.onNext(ringList.toList().map { it.second })
        // Cleared so that the next read's collection starts empty.
        activityData.clear()
    }

    /**
     * Same manual filter as printData; data sets go to dumpDayDataSet, which fills
     * activityDayData.
     */
    private fun printDayData(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            for (bucket in dataReadResult.buckets) {
                val isManual: Boolean = bucket.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)?.dataPoints
                    ?.any { it.originalDataSource.streamName == "user_input" }
                    ?: false

                if (!isManual) {
                    val dataSets = bucket.dataSets
                    for (dataSet in dataSets) {
                        dumpDayDataSet(dataSet)
                    }
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {
            val isManual: Boolean = dataReadResult.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)
                ?.dataPoints
                ?.any { it.originalDataSource.streamName == "user_input" } ?: true

            if (!isManual) {
                for (dataSet in dataReadResult.dataSets) {
                    dumpDayDataSet(dataSet)
                }
            }
        }
        // Reset to the current moment because the dump routines moved it to data point end times.
        today = Calendar.getInstance()
        val todayRing = ringList[today[Calendar.DAY_OF_YEAR]]
        // An unchanged step count sends no ring event; only the value slots are refreshed.
        if (todayRing != null && todayRing.steps == (activityDayData?.step ?: 0)) {
            fillTodayDate(activityDayData)
            return
        }

        // stepsOld keeps the previous count next to the new one for ringUpdate subscribers.
        ringList[today[Calendar.DAY_OF_YEAR]]?.stepsOld = ringList[today[Calendar.DAY_OF_YEAR]]?.steps ?: 0
        ringList[today[Calendar.DAY_OF_YEAR]]?.steps = activityDayData?.step ?: 0

        // The last index is today's ring because weekRings inserts today last.
        ringUpdate.onNext(ringList.size-1)
        fillTodayDate(activityDayData)
    }

    /**
     * Active time is always emitted, even at zero, while distance, heart and kilocalories are
     * emitted only when positive. Kilocalories are estimated as weight × steps × (height/4 + 20) /
     * 100000: weight 80, height 180 and 10000 steps give 80 × 10000 × 65 / 100000 = 520.
     */
    private fun fillTodayDate(activity: ActivityByPeriod?) {
        // Seconds to minutes: 5400 seconds become 90.
        val time = createTextFromTime((activity?.time ?: 0) / 60)
        dataListUpdate.onNext(UserActivityDataIndex(1, time))
        // With no activityDayData nothing is stored, and the kilocalorie slot is then skipped.
        activityDayData?.kcal = ((coefficientWalkWithAverageSpeed *
                (prefs.user?.settings?.weight ?: 0) * (activityDayData?.step ?: 0) *
                ((prefs.user?.settings?.height ?: 0) / 4 + 20))
                / 100000).toInt()

        if ((activity?.km ?: 0.0f) > 0.0f) {
            val km = createTextFromValue(activity?.km ?: 0.0f)
            dataListUpdate.onNext(UserActivityDataIndex(3, km))
        }

        if ((activity?.heartRate ?: 0) > 0) {
            val bpm = createTextFromValue(activity?.heartRate ?: 0)
            dataListUpdate.onNext(UserActivityDataIndex(4, bpm))
        }

        if ((activity?.kcal ?: 0) > 0) {
            val kcal = createTextFromValue(activityDayData?.kcal ?: 0)
            dataListUpdate.onNext(UserActivityDataIndex(0, kcal))
        }

    }


    /**
     * Each point's end time picks its day, and points ending today are skipped. An hourly bucket
     * ending at midnight counts toward the next day. Two points ending 09:00 and 10:00 with 300
     * and 450 steps give step 750, with doneDate set to the 10:00 end in seconds.
     */
    private fun dumpWeekStepDataSet(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val dayOfYear = today[Calendar.DAY_OF_YEAR]

            if (dayOfYear != todayDayOfYear) {
                var totalCount = 0
                for (field in dp.dataType.fields) {
                    totalCount += dp.getValue(field).asInt()
                }
                // End time in seconds; saved as doneDate, the latest point of the day seen so far.
                val activityTime = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000

                if (activityData[dayOfYear] == null) {
                    activityData[dayOfYear] = ActivityByPeriod(totalCount, activityTime)
                } else {
                    activityData[dayOfYear]?.step = (activityData[dayOfYear]?.step ?: 0) + totalCount
                    activityData[dayOfYear]?.doneDate = activityTime
                }
            }
        }
    }

    /**
     * Counts every point without checking the day, since the day query already starts at midnight.
     * The first point creates activityDayData and later points add to it.
     */
    private fun dumpDayStepDataSet(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            var totalCount = 0
            for (field in dp.dataType.fields) {
                totalCount += dp.getValue(field).asInt()
            }
            val activityTime = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))

            if (activityDayData == null) {
                activityDayData = ActivityByPeriod(totalCount, activityTime)
            } else {
                activityDayData?.step = (activityDayData?.step ?: 0) + totalCount
                activityDayData?.doneDate = activityTime
            }
        }
    }

    /**
     * Does nothing while activityDayData is null, that is until a step point has created it. For
     * example, 25 move minutes add 1500 to time.
     */
    private fun dumpDayActiveTimeDataSet(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            var totalCount = 0
            for (field in dp.dataType.fields) {
                totalCount += dp.getValue(field).asInt()
            }

            // time metric secconds
            activityDayData?.time = (activityDayData?.time ?: 0) + totalCount * 60

        }
    }

    /**
     * Metres summed over the fields become kilometres: 2500 adds 2.5.
     */
    private fun dumpDayDistanceDataSet(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            var totalCount = 0.0
            for (field in dp.dataType.fields) {
                totalCount += dp.getValue(field).asFloat()
            }
            activityDayData?.km = (activityDayData?.km ?: 0f) + (totalCount / 1000).toFloat()

        }
    }

    private fun dumpDayCaloriesDataSet(dataSet: DataSet) {

    }

    /**
     * Assigns rather than adds, so after the loop heartRate holds only the last point's field sum.
     */
    private fun dumpDayHeartPointDataSet(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            var totalBpm = 0
            for (field in dp.dataType.fields) {
                val bpm = dp.getValue(field).toString()
                totalBpm += bpm.toInt()
            }
            activityDayData?.heartRate = totalBpm

        }
    }

    /**
     * When speed is null, the safe call keeps it null, so values only add onto an existing speed.
     */
    private fun dumpDaySpeedDataSet(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val totalkmSpeed = dp.getValue(Field.FIELD_AVERAGE).asFloat().toDouble()
            activityDayData?.speed = activityDayData?.speed?.plus(totalkmSpeed.toFloat())

        }
    }

    /**
     * Only step aggregates feed the week; activity summary sets are used solely by the manual
     * filter.
     */
    private fun dumpWeekDataSet(dataSet: DataSet) {
        if (dataSet.dataType == DataType.AGGREGATE_STEP_COUNT_DELTA) {
            dumpWeekStepDataSet(dataSet)
        }
    }

    /**
     * Data types without a branch are ignored; the move-minute branch matches the aggregate type.
     */
    private fun dumpDayDataSet(dataSet: DataSet) {
        when (dataSet.dataType) {
            DataType.AGGREGATE_STEP_COUNT_DELTA -> {
                dumpDayStepDataSet(dataSet)
            }
            DataType.TYPE_CALORIES_EXPENDED -> {
                dumpDayCaloriesDataSet(dataSet)
            }
            DataType.AGGREGATE_MOVE_MINUTES -> {
                dumpDayActiveTimeDataSet(dataSet)
            }
            DataType.TYPE_DISTANCE_DELTA -> {
                dumpDayDistanceDataSet(dataSet)
            }
            DataType.AGGREGATE_SPEED_SUMMARY -> {
                dumpDaySpeedDataSet(dataSet)
            }
        }
    }


    /**
     * Reads the caller's range in hourly buckets and passes per-day totals to dayActivityUpdate.
     * The callback is not called when no day has data or no account is signed in. Uses the same
     * activityData map as the other reads.
     */
    fun readGoogleFitWidget(
        startTime: Long,
        endTime: Long,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        val gogleFitDataReadRequestQuery =
            queryWidgetData(startTime, endTime)

        GoogleSignIn.getLastSignedInAccount(App.context)?.let {
            Fitness.getHistoryClient(App.context, it)
                .readData(gogleFitDataReadRequestQuery)
                .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                    override fun onSuccess(response: DataReadResponse) {
                        activityData.clear()
                        printDataWidget(response, dayActivityUpdate)
                    }
                })
                .addOnFailureListener { }
        }
    }

    /**
     * Builds the same five aggregates and hourly buckets as queryFitnessData, over the range the
     * caller gives.
     */
    private fun queryWidgetData(startTime: Long, endTime: Long): DataReadRequest {
        val gogleFitDataReadRequestQuery: DataReadRequest = DataReadRequest.Builder()
            .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
            .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
            .aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
            .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build()
        return gogleFitDataReadRequestQuery
    }

    /**
     * Unlike printData, a missing activity summary counts as manual here, so only buckets that
     * carry a summary without any "user_input" point are read.
     */
    private fun printDataWidget(
        dataReadResult: DataReadResponse,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        if (dataReadResult.buckets.size > 0) {
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                val isManual: Boolean = bucket.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)?.dataPoints
                    ?.any { it.originalDataSource.streamName == "user_input" }
                    ?: true


                if (!isManual) {
                    for (dataSet in dataSets) {
                        dumpDataSetHistory(dataSet)
                    }
                }

            }

        } else if (dataReadResult.dataSets.size > 0) {
            val isManual: Boolean = dataReadResult.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)
                ?.dataPoints
                ?.any { it.originalDataSource.streamName == "user_input" } ?: true

            if (!isManual) {
                for (dataSet in dataReadResult.dataSets) {
                    dumpDataSetHistory(dataSet)
                }
            }

        }

        // map changes the stored entries in place and returns those same objects. The formula
        // replaces any kcal that dumpCaloriesDataSetHistory added.
        val activiitList = activityData.values.map {
            it.kcal =
                ((coefficientWalkWithAverageSpeed * (prefs.user?.settings?.weight ?: 0) * (it.step ?: 0) * ((prefs.user?.settings?.height
                    ?: 0) / 4 + 20)) / 100000).toInt()

            it
        }

        if (activiitList.isNotEmpty()) {
            dayActivityUpdate(activiitList)
        }
    }

    /**
     * Same read as readGoogleFitWidget, but printDataHistory calls back only when the step total
     * has changed since the last delivery.
     */
    fun readGoogleFitHistory(
        startTime: Long,
        endTime: Long,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        val gogleFitDataReadRequestQuery = queryFitnessData(startTime, endTime)

        GoogleSignIn.getLastSignedInAccount(App.context)?.let {
            Fitness.getHistoryClient(App.context, it)
                .readData(gogleFitDataReadRequestQuery)
                .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                    override fun onSuccess(response: DataReadResponse) {
                        activityData.clear()
                        printDataHistory(response, dayActivityUpdate)
                    }
                })
                .addOnFailureListener { }
        }
    }

    /**
     * Hourly buckets of steps from ESTIMATED_STEP_DELTAS plus distance, calories, move minutes and
     * activity summary; enableServerQueries also lets the read fetch data stored on the server.
     */
    private fun queryFitnessData(startTime: Long, endTime: Long): DataReadRequest {
        val gogleFitDataReadRequestQuery: DataReadRequest = DataReadRequest.Builder()
            .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
            .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
            .aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
            .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .enableServerQueries()
            .build()
        return gogleFitDataReadRequestQuery
    }

    /**
     * Collection and filtering match printDataWidget; the difference is the change check against
     * prefs before the callback.
     */
    private fun printDataHistory(
        dataReadResult: DataReadResponse,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        if (dataReadResult.buckets.size > 0) {
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                val isManual: Boolean = bucket.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)?.dataPoints
                    ?.any { it.originalDataSource.streamName == "user_input" }
                    ?: true


                if (!isManual) {
                    for (dataSet in dataSets) {
                        dumpDataSetHistory(dataSet)
                    }
                }

            }

        } else if (dataReadResult.dataSets.size > 0) {
            val isManual: Boolean = dataReadResult.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)
                ?.dataPoints
                ?.any { it.originalDataSource.streamName == "user_input" } ?: true

            if (!isManual) {
                for (dataSet in dataReadResult.dataSets) {
                    dumpDataSetHistory(dataSet)
                }
            }

        }

        val activiitList = activityData.values.map {
            it.kcal =
                ((coefficientWalkWithAverageSpeed * (prefs.user?.settings?.weight ?: 0) * (it.step ?: 0) * ((prefs.user?.settings?.height
                    ?: 0) / 4 + 20)) / 100000).toInt()

            it
        }

        if (activiitList.isNotEmpty()) {
            // With lastStep 5000 and days summing to 5000 there is no callback; a sum of 5200 is
            // stored, lastUpdate becomes the last entry's doneDate in milliseconds, and the
            // callback runs.
            if (prefs.lastStep != activiitList.sumOf { it.step ?: 0 }) {
                prefs.lastStep = activiitList.sumOf { it.step ?: 0 }
                // The last entry is the day inserted last into activityData, and doneDate is in
                // seconds, hence × 1000.
                prefs.lastUpdate = (activiitList.last().doneDate ?: 0L) * 1000
                dayActivityUpdate(activiitList)
            }
        }
    }

    /**
     * Unlike dumpWeekStepDataSet, points ending today are included.
     */
    private fun dumpStepDataSetHistory(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            var totalCount = 0
            for (field in dp.dataType.fields) {
                totalCount += dp.getValue(field).asInt()
            }
            val activityTime = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val dayOfYear = today[Calendar.DAY_OF_YEAR]

            if (activityData[dayOfYear] == null) {
                activityData[dayOfYear] = ActivityByPeriod(totalCount, activityTime)
            } else {
                activityData[dayOfYear]?.step = (activityData[dayOfYear]?.step ?: 0) + totalCount
                activityData[dayOfYear]?.doneDate = activityTime
            }

        }
    }

    /**
     * The day comes from the shared today calendar, that is the end of the last point handled by
     * an earlier routine, not from this set's points. Only the first point is read. With a
     * positive rate, rate × minutes is subtracted: 150 kcal over a 60-minute point at rate 1 adds
     * 90 to that day's kcal, and the result can go below zero.
     */
    private fun dumpCaloriesDataSetHistory(dataSet: DataSet) {
        val dayOfYear = today[Calendar.DAY_OF_YEAR]
        val dataPoints = dataSet.dataPoints
        val dp = dataPoints.firstOrNull()
        var totalKilocalories = dp?.zzf()?.firstOrNull()?.asFloat() ?: 0f
        if (dp != null) {
            if (prefs.userBPMPerMinute > 0) {
                // расчет по bpm (bmr)
                val bpmCount =
                    dp.getEndTime(TimeUnit.MINUTES) - dp.getStartTime(TimeUnit.MINUTES)
                val kcalToDiminish: Float = (prefs.userBPMPerMinute * bpmCount).toFloat()

                totalKilocalories -= kcalToDiminish
                activityData[dayOfYear]?.kcal =
                    (activityData[dayOfYear]?.kcal ?: 0) + (totalKilocalories).toInt()

            }
        }


    }

    /**
     * Adds only when that day already has an entry from a step point.
     */
    private fun dumpActiveTimeDataSetHistory(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val dayOfYear = today[Calendar.DAY_OF_YEAR]
            var totalCount = 0
            for (field in dp.dataType.fields) {
                totalCount += dp.getValue(field).asInt()
            }

            // time metric secconds
            activityData[dayOfYear]?.time = (activityData[dayOfYear]?.time ?: 0) + totalCount * 60

        }
    }

    /**
     * Metres become kilometres, added only to an existing day entry.
     */
    private fun dumpDistanceDataSetHistory(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val dayOfYear = today[Calendar.DAY_OF_YEAR]
            var totalCount = 0.0
            for (field in dp.dataType.fields) {
                totalCount += dp.getValue(field).asFloat()
            }
            activityData[dayOfYear]?.km = (activityData[dayOfYear]?.km ?: 0f) + (totalCount / 1000).toFloat()

        }

    }

    /**
     * Intensity is a float field cut to an integer: 2.7 adds 2. Other fields are read as integers
     * and summed per day.
     */
    private fun dumpHeartPointDataSetHistory(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val dayOfYear = today[Calendar.DAY_OF_YEAR]
            var totalBpm = 0
            for (field in dp.dataType.fields) {
                totalBpm += if (field == Field.FIELD_INTENSITY) dp.getValue(field).asFloat().toInt() else dp.getValue(field).asInt()
            }
            activityData[dayOfYear]?.heartRate = (activityData[dayOfYear]?.heartRate ?: 0) + totalBpm

        }
    }

    /**
     * A null speed stays null, as in dumpDaySpeedDataSet.
     */
    private fun dumpSpeedDataSetHistory(dataSet: DataSet) {
        val dataPoints = dataSet.dataPoints
        for (dp in dataPoints) {
            today.setTimeInMillis(dp.getEndTime(TimeUnit.MILLISECONDS))
            val dayOfYear = today[Calendar.DAY_OF_YEAR]
            val totalkmSpeed = dp.getValue(Field.FIELD_AVERAGE).asFloat().toDouble()
            activityData[dayOfYear]?.speed = activityData[dayOfYear]?.speed?.plus(totalkmSpeed.toFloat())

        }
    }

    /**
     * Matches calories, move minutes and distance by their TYPE_ constants, and steps, heart
     * points and speed by aggregate constants; other data types are ignored.
     */
    private fun dumpDataSetHistory(dataSet: DataSet) {
        when (dataSet.dataType) {
            DataType.AGGREGATE_STEP_COUNT_DELTA -> {
                dumpStepDataSetHistory(dataSet)
            }
            DataType.TYPE_CALORIES_EXPENDED -> {
                dumpCaloriesDataSetHistory(dataSet)
            }
            DataType.TYPE_MOVE_MINUTES -> {
                dumpActiveTimeDataSetHistory(dataSet)
            }
            DataType.TYPE_DISTANCE_DELTA -> {
                dumpDistanceDataSetHistory(dataSet)
            }
            DataType.AGGREGATE_HEART_POINTS -> {
                dumpHeartPointDataSetHistory(dataSet)
            }
            DataType.AGGREGATE_SPEED_SUMMARY -> {
                dumpSpeedDataSetHistory(dataSet)
            }
        }
    }

    /**
     * With a signed-in account, writes profile height and weight, then starts six recording
     * subscriptions. Only the calorie and basal-rate subscriptions trigger a follow-up read, and
     * only on success; every other outcome is ignored.
     */
    fun subscribe() {
        val context = App.context
        GoogleSignIn.getLastSignedInAccount(context)?.let { googleSignInAccount ->
            Fitness.getHistoryClient(
                context,
                googleSignInAccount
            ).insertData(saveUserHeight(prefs.user?.settings?.height ?: 0)).addOnSuccessListener { }

            Fitness.getHistoryClient(
                context,
                googleSignInAccount
            ).insertData(saveUserWeight(prefs.user?.settings?.weight?.toFloat() ?: 0f)).addOnSuccessListener { }

            Fitness.getRecordingClient(context, googleSignInAccount)
                .subscribe(DataType.TYPE_STEP_COUNT_CADENCE)
                .addOnCompleteListener { }

            Fitness.getRecordingClient(context, googleSignInAccount)
                .subscribe(DataType.TYPE_CALORIES_EXPENDED)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        readCaloriesToday()
                    }
                }

            Fitness.getRecordingClient(context, googleSignInAccount)
                .subscribe(DataType.TYPE_BASAL_METABOLIC_RATE)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        readCaloriesBPMToday()
                    }
                }

            Fitness.getRecordingClient(context, googleSignInAccount)
                .subscribe(DataType.TYPE_MOVE_MINUTES)
                .addOnCompleteListener { }

            Fitness.getRecordingClient(context, googleSignInAccount)
                .subscribe(DataType.TYPE_DISTANCE_CUMULATIVE)
                .addOnCompleteListener { }
            Fitness.getRecordingClient(context, googleSignInAccount)
                .subscribe(DataType.TYPE_HEART_RATE_BPM)
                .addOnCompleteListener { }
        }
    }

    private fun saveUserHeight(heightCentimiters: Int): DataSet {
        // Centimetres to metres: 182 gives 1.82. Values not above 0 or over 3, a missing height
        // included, are replaced by 1.7.
        val heightMeters: Float = heightCentimiters.toFloat().div(100)

        // Height is written over the day before the current moment.
        val calendar = Calendar.getInstance()
        val now = Date()
        calendar.time = now
        val endTime = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val startTime = calendar.timeInMillis

        val heightEntry: DataSet =
            createDataForRequest(DataType.TYPE_HEIGHT,
                DataSource.TYPE_RAW,
                if (heightMeters > 0.0f && heightMeters <= 3f) heightMeters else 1.7f, startTime, endTime, TimeUnit.MILLISECONDS
            )

        return heightEntry
    }

    /**
     * Weights not above 0 or above 1000 become 100, so a missing weight, passed as 0, is written
     * as 100.
     */
    private fun saveUserWeight(weight: Float): DataSet {

        // Weight is written over the day before the current moment, as height is.
        val calendar = Calendar.getInstance()
        val now = Date()
        calendar.time = now
        val endTime = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val startTime = calendar.timeInMillis

        val weightEntry: DataSet =
            createDataForRequest(DataType.TYPE_WEIGHT,
                DataSource.TYPE_RAW,
                if (weight > 0 && weight <= 1000) weight else 100f, startTime, endTime, TimeUnit.MILLISECONDS
            )

        return weightEntry
    }

    /**
     * Wraps a single float point over the given interval in a raw data source tied to this app's
     * package.
     */
    private fun createDataForRequest(
        dataType: DataType,
        dataSourceType: Int,
        values: Float,
        startTime: Long,
        endTime: Long,
        timeUnit: TimeUnit
    ): DataSet {

        val dataSource = DataSource.Builder()
            .setAppPackageName(App.context)
            .setDataType(dataType)
            .setType(dataSourceType)
            .build()

        val dataSet = DataSet.create(dataSource)

        val dataPoint = dataSet
            .createDataPoint()
            .setTimeInterval(startTime, endTime, timeUnit)
            .setFloatValues(values)

        dataSet.add(dataPoint)
        return dataSet
    }

    /**
     * Requires a signed-in account, as !! throws otherwise; the daily total is read and then
     * discarded.
     */
    internal fun readCaloriesBPMToday() {
        Fitness.getHistoryClient(
            App.context, GoogleSignIn.getLastSignedInAccount(App.context)!!
        )
            .readDailyTotal(DataType.TYPE_BASAL_METABOLIC_RATE)
            .addOnSuccessListener { }
            .addOnFailureListener { }
    }

    /**
     * Same as readCaloriesBPMToday, for the calorie aggregate.
     */
    internal fun readCaloriesToday() {
        Fitness.getHistoryClient(
            App.context, GoogleSignIn.getLastSignedInAccount(App.context)!!
        )
            .readDailyTotal(DataType.AGGREGATE_CALORIES_EXPENDED)
            .addOnSuccessListener { }
            .addOnFailureListener { }
    }

    /**
     * When today's day number is not a ring key, for example rings built on day 100 cover 94 to
     * 100 and it is now 101, the rings are rebuilt for 95 to 101 with zero steps and today is
     * reset. The week is read again in every case.
     */
    fun refreshTodayIfNeeded() {
        val currentDayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]

        if (ringList[currentDayOfYear] == null) {
            today = Calendar.getInstance()
            todayDayOfYear = today[Calendar.DAY_OF_YEAR]
            ringList = weekRings()
        }
        readWeekHistoryData()
    }
}
