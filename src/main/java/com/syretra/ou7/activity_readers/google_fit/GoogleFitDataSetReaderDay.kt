/*
 * Reads one day of Google Fit history and turns it into today's activity totals for display.
 * readHistoryData stores the two output subjects and starts a query through the inherited
 * readData. On success, printDayData passes each returned data set to dumpDataSet, which routes it
 * by data type into one accumulating ActivityByPeriod. afterDump then publishes the results: step
 * changes go to the ring subject, and active time, distance, heart rate and calories go to the
 * list subject as indexed text. The dump methods also move the inherited today calendar to each
 * point's end time.
 */
package com.syretra.ou7.activity_readers.google_fit

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.syretra.ou7.base.App
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.activity.UserActivityDataIndex
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.utils.createTextFromTime
import com.syretra.ou7.utils.createTextFromValue
import io.reactivex.subjects.Subject
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class GoogleFitDataSetReaderDay : GoogleFitDataSetReader() {
    private val repositoryUpdate = App.networkComponent.activityUpdateRepository()
    /**
     * Set by readHistoryData; until then the safe calls skip every emission.
     */
    private var ringUpdate: Subject<Int>? = null
    private var dataListUpdate: Subject<UserActivityDataIndex>? = null
    /**
     * Ring state seeded from saved preferences; its stepsOld is compared with each new step total,
     * so the ring subject fires only on a change.
     */
    private var ringToday =
        UserActivityRing(
            App.prefs.userStepNorm,
            App.prefs.lastStep,
            today[Calendar.DAY_OF_YEAR] - 6
        )

    @Volatile
    private var activityDayData: ActivityByPeriod? = null

    fun readHistoryData(
        googleAccount: GoogleSignInAccount?,
        dataListUpdateSubject: Subject<UserActivityDataIndex>,
        ringUpdateSubject: Subject<Int>
    ) {
        ringUpdate = ringUpdateSubject
        dataListUpdate = dataListUpdateSubject
        activityDayData = null
        readData(
            googleAccount, queryDayFitnessData(),
            OnSuccessListener<DataReadResponse> { dataReadResponse ->
                activityDayData = null
                printDayData(dataReadResponse)
            })
    }

    private fun printDayData(dataReadResult: DataReadResponse) {
        printData(dataReadResult,
            dumpDataSet = { setData ->
                dumpDataSet(setData)
            },
            afterDump = {
                today = Calendar.getInstance()
                ringToday.steps = activityDayData?.step ?: 0
                if ((activityDayData?.step ?: 0) != ringToday.stepsOld) {
                    ringToday.stepsOld = ringToday.steps
                    ringUpdate?.onNext(activityDayData?.step ?: 0)
                } else
                    ringToday.stepsOld = ringToday.steps
                fillTodayDate(activityDayData)
            }
        )
    }

    private fun fillTodayDate(activity: ActivityByPeriod?) {
        val minutes = activity?.time ?: 0

        // Index 1 carries active time and is sent even when there is no data, built from zero in
        // that case.
        dataListUpdate?.onNext(UserActivityDataIndex(1, createTextFromTime((minutes / 60))))
        if ((activity?.km ?: 0f) > 0f) {
            val m = createTextFromValue(activity?.km ?: 0f)
            activity?.km?.let {
                // The stored value is rounded up to two decimals, e.g. 3.141 km gives ceil(314.1)
                // = 315, so 3.15; the text in m was built before this rounding.
                activityDayData?.km =
                    (ceil(it * 100.0) / 100).toFloat()
            }
            dataListUpdate?.onNext(UserActivityDataIndex(3, m))
        }
        if ((activity?.heartRate ?: 0) > 0) {
            val m = createTextFromValue(activity?.heartRate ?: 0)
            activity?.heartRate?.let {
                activityDayData?.heartRate = it
            }
            dataListUpdate?.onNext(UserActivityDataIndex(4, m))
        }

        if ((activity?.kcal ?: 0f) > 0f) {
            // Reads from the accumulator, which is the same object afterDump passes in, and rounds
            // up before formatting, e.g. 77.2 becomes 78.
            val kcal = activityDayData?.kcal ?: 0f
            val m = createTextFromValue(
                ceil(
                    kcal.toDouble()
                ).toInt()
            )
            activity?.kcal?.let { kcal ->

                activityDayData?.kcal = (ceil(kcal.toDouble())).toFloat()
                activity.kcal?.let {
                    // Passes midnight of the current day in epoch seconds along with the rounded
                    // calories; a non-null result replaces the stored kcal, while the already
                    // formatted m is what gets emitted.
                    val kallsShow = App.prefs.saveLocalKcall(
                        Calendar.getInstance().getMidnight().timeInMillis.div(1000).toInt(),
                        ceil(it.toDouble()).toInt()
                    )
                    kallsShow?.let {
                        activityDayData?.kcal = it.toFloat()
                    }
                }
            }

            dataListUpdate?.onNext(UserActivityDataIndex(0, m))
        }
    }

    private fun dumpDayStepDataSet(dataSet: DataSet) {

        today = Calendar.getInstance()
        // Every field of a point is summed as an integer, and today moves to the point's end time.
        for (dp in dataSet.dataPoints) {
            var value = 0
            for (field in dp.dataType.fields) {
                value += dp.getValue(field).asInt()
            }
            val dateEnd = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000
            today.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
            // The first point creates the accumulator with its value and end time in seconds;
            // later points add steps and advance doneDate.
            activityDayData?.let {
                activityDayData?.step = (activityDayData?.step ?: 0) + value
                activityDayData?.doneDate = dateEnd
            } ?: run {
                activityDayData = ActivityByPeriod(value, dateEnd)
            }
        }

    }

    private fun dumpDayCaloriesDataSet(dataSet: DataSet) {

        for (dp in dataSet.dataPoints) {
            today.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
            var value = 0
            for (field in dp.dataType.fields) {
                // Each field is truncated to an int before summing, so fractions are dropped per
                // field.
                value += dp.getValue(field).asFloat().toInt()
            }
            // Point length in whole minutes, used to subtract the baseline burn.
            val time =
                dp.getEndTime(TimeUnit.MINUTES) - dp.getStartTime(TimeUnit.MINUTES)// Get min
            // Removes a per-minute baseline from the expended calories and clamps negatives to
            // zero, e.g. 150 kcal over 60 minutes at 1.2 per minute gives 150 - 72 = 78.
            val caloriesOld = value - App.prefs.userBPMPerMinute * time
            val caloriesFin = if (caloriesOld < 0) 0f else caloriesOld
            val dateEnd = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000
            activityDayData?.let {
                activityDayData?.kcal = (activityDayData?.kcal ?: 0f) + caloriesFin
                activityDayData?.doneDate = dateEnd
            } ?: run {
                activityDayData = ActivityByPeriod(caloriesFin, dateEnd)
            }

        }

    }

    private fun dumpDayActiveTimeDataSet(dataSet: DataSet) {

        for (dp in dataSet.dataPoints) {
            today.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
            var value = 0
            for (field in dp.dataType.fields) {
                value += dp.getValue(field).asInt()
            }

            // Move minutes are stored multiplied by 60, e.g. 25 becomes 1500; nothing is added
            // while the accumulator is still null.
            activityDayData?.time = (activityDayData?.time ?: 0) + value * 60
        }

    }

    private fun dumpDayDistanceDataSet(dataSet: DataSet) {

        for (dp in dataSet.dataPoints) {
            today.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
            var value = 0.0
            for (field in dp.dataType.fields) {
                value += dp.getValue(field).asFloat()
            }
            // Distance fields are summed in meters and divided by 1000, e.g. 2350 m adds 2.35 km;
            // like active time, this is skipped while the accumulator is null.
            val km = value / 1000

            activityDayData?.km = (activityDayData?.km ?: 0f) + (km.toFloat())
        }

    }

    private fun dumpDaySpeedDataSet(dataSet: DataSet) {

        for (dp in dataSet.dataPoints) {
            today.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
            var value = 0.0
            for (field in dp.dataType.fields) {
                value += dp.getValue(field).asFloat()
            }

            activityDayData?.speed?.let {
                activityDayData?.speed = value.toFloat() + it
            }
        }

    }

    private fun dumpDataSet(dataSet: DataSet) {
        // Any other data type is ignored. Only step and calorie sets create the accumulator, so
        // active time and distance count only when one of those has already been processed.
        when (dataSet.dataType) {
            DataType.AGGREGATE_STEP_COUNT_DELTA -> {
                dumpDayStepDataSet(dataSet)
            }
            DataType.AGGREGATE_MOVE_MINUTES -> {
                dumpDayActiveTimeDataSet(dataSet)
            }
            DataType.TYPE_DISTANCE_DELTA -> {
                dumpDayDistanceDataSet(dataSet)
            }
            DataType.AGGREGATE_CALORIES_EXPENDED -> {
                dumpDayCaloriesDataSet(dataSet)
            }
        }
    }
}
