/*
 * Reads Google Fit history for a signed-in account, folds the returned data sets into one
 * ActivityByPeriod per day in activityData, and passes the list to a caller's callback. Both read
 * methods send the request and log failures. On success they move parsing to the io scheduler,
 * clear activityData and call a print method. The print methods give dumpDataSet to the inherited
 * printData, and dumpDataSet routes each data set by type to a dump method. activityData and the
 * inherited today calendar are mutable state shared by all these calls.
 */
package com.syretra.ou7.activity_readers.google_fit

import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.ActivityByPeriod
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit

class GoogleFitDataSetReaderHistory : GoogleFitDataSetReader() {

    /**
     * Per-day totals keyed by the Calendar.DAY_OF_YEAR of each point's end time, so the same day
     * number in different years shares one entry. Only the step and calorie dumps create entries;
     * the other dumps only add to existing ones.
     */
    private var activityData: MutableMap<Int, ActivityByPeriod> = mutableMapOf()

    /**
     * Widget variant: failures are only logged, and the result goes through
     * printWidgetDataHistory. A null account does nothing and never calls dayActivityUpdate.
     */
    fun readWidgetHistoryData(
        googleAccount: GoogleSignInAccount?,
        readRequest: DataReadRequest,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        googleAccount?.let {
            // With no scheduler set, this runs on the subscribing thread and only builds the Task;
            // its result arrives through the listeners below.
            Observable.fromCallable {
                Fitness.getHistoryClient(App.context, it)
                    .readData(readRequest)
            }.subscribe({ task ->
                task.addOnFailureListener {
                    Log.e("GoogleFitDataSetReaderHistory", it.message ?: "")
                }
                task.addOnCanceledListener {
                    Log.e("GoogleFitDataSetReaderHistory", "addOnCanceledListener")
                }
                // Parsing runs on the io scheduler, so dayActivityUpdate is invoked from that
                // thread.
                task.addOnSuccessListener { dataReadResponse ->
                    Observable.just(dataReadResponse)
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // Cleared for each response so that totals from an earlier read do not
                            // carry into this one.
                            activityData.clear()
                            dataReadResponse?.let { it1 ->
                                printWidgetDataHistory(it1, dayActivityUpdate)
                            }
                        }, { error ->
                            Log.e("GoogleFitDataSetReaderHistory", error.message ?: "")
                        })

                }

            }, { error ->

            })

        }

    }

    internal fun printWidgetDataHistory(
        dataReadResult: DataReadResponse,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        // The block reads activityData as filled by dumpDataSet, so it depends on printData
        // running those callbacks first.
        printData(dataReadResult, ::dumpDataSet) {
            val activities = activityData.values.map {
                // Overwrites any kcal from the calorie data set with an estimate from steps,
                // weight and height. Example: weight 70, height 180 and 10000 steps give
                // 70*10000*(180/4+20)/100000 = 455, times the coefficient. A missing weight gives
                // 0.
                it.kcal = coefficientWalkWithAverageSpeed * (App.prefs.user?.settings?.weight
                    ?: 0) * (it.step ?: 0) * ((App.prefs.user?.settings?.height ?: 0) / 4 + 20) / 100000
                it
            }

            dayActivityUpdate(activities)
        }


    }

    /**
     * Same flow as the widget read, but failures are also sent to App.errorLogCreator, and the
     * result goes through printDataHistory.
     */
    fun readHistoryData(
        googleAccount: GoogleSignInAccount?,
        readRequest: DataReadRequest,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        googleAccount?.let {
            Observable.fromCallable {
                Fitness.getHistoryClient(App.context, it)
                    .readData(readRequest)
            }.subscribe({ task ->
                task.addOnFailureListener {
                    Log.e("GoogleFitDataSetReaderHistory", it.message ?: "")
                    App.errorLogCreator.googleFitLoginError("${it.message} CAUSE: ${it.cause?.message}")
                }
                task.addOnCanceledListener {
                    Log.e("GoogleFitDataSetReaderHistory", "addOnCanceledListener")
                }
                task.addOnSuccessListener { dataReadResponse ->
                    Observable.just(dataReadResponse)
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            activityData.clear()
                            dataReadResponse?.let { it1 ->
                                printDataHistory(it1, dayActivityUpdate)
                            }
                        }, { error ->
                            App.errorLogCreator.googleFitLoginError("${error.message} CAUSE: ${error.cause?.message}")
                        })

                }

            }, { error ->

            })

        }

    }

    internal fun printDataHistory(
        dataReadResult: DataReadResponse,
        dayActivityUpdate: (List<ActivityByPeriod>) -> Unit
    ) {
        printData(dataReadResult, ::dumpDataSet) {
            val activities = activityData.values.toList()
            // Reports only when at least one day exists and the step total over all days differs
            // from the last reported total. Example: days of 4000 and 6000 steps with lastStep
            // 10000 skip the callback.
            if (activities.isNotEmpty() && App.prefs.lastStep != activities.map { it.step ?: 0 }
                    .sum()
            ) {
                // Saved before the callback, so the next response with the same total is
                // suppressed.
                App.prefs.lastStep = activities.map { it.step ?: 0 }.sum()
                dayActivityUpdate(activities)
            }

        }

    }

    private fun dumpStepDataSetHistory(dataSet: DataSet) {
        dataSet.dataPoints.map {
            // Sums every field of the point as an int. doneDate becomes the end time in seconds,
            // and later points for the same day overwrite it.
            val steps = it.dataType.fields.map { field -> it.getValue(field).asInt() }.sum()
            val timePeriod = it.getEndTime(TimeUnit.MILLISECONDS) / 1000
            // Every dump method sets the shared today calendar this way to turn a point's end time
            // into its day-of-year key.
            today.timeInMillis = it.getEndTime(TimeUnit.MILLISECONDS)
            val position = today.get(Calendar.DAY_OF_YEAR)
            if (activityData[position] == null) {
                activityData[position] = ActivityByPeriod(steps, timePeriod)
            } else {
                activityData[position]?.step =
                    (activityData[position]?.step ?: 0) + steps
                activityData[position]?.doneDate = timePeriod
            }
        }
    }

    private fun dumpCaloriesDataSetHistory(dataSet: DataSet) {
        dataSet.dataPoints.map {
            today.timeInMillis = it.getEndTime(TimeUnit.MILLISECONDS)
            val position = today.get(Calendar.DAY_OF_YEAR)
            var kcal =
                it.dataType.fields.map { field -> it.getValue(field).asFloat().toInt() }.sum().toFloat()
            // Interval length in whole minutes. Example: 60 minutes, 100 kcal and userBPMPerMinute
            // 1.2 give 100 - 72 = 28. With 50 kcal the result would be negative, so it becomes 0.
            val timePeriod = it.getEndTime(TimeUnit.MINUTES) - it.getStartTime(TimeUnit.MINUTES)
            val timePeriodHistory = it.getEndTime(TimeUnit.MILLISECONDS) / 1000
            // Subtract the user's per-minute baseline over the interval, never going below zero
            val resultKcal =
                kcal - App.prefs.userBPMPerMinute * timePeriod.toFloat()
            kcal =
                if (resultKcal < 0) 0F else kcal - App.prefs.userBPMPerMinute * timePeriod.toFloat()
            if (activityData[position] == null) {
                activityData[position] = ActivityByPeriod(kcal, timePeriodHistory)
            } else {
                activityData[position]?.kcal = (activityData[position]?.kcal ?: 0f) + kcal
                activityData[position]?.doneDate = timePeriodHistory
            }

        }
    }


    private fun dumpActiveTimeDataSetHistory(dataSet: DataSet) {
        dataSet.dataPoints.map {
            today.timeInMillis = it.getEndTime(TimeUnit.MILLISECONDS)
            val position = today.get(Calendar.DAY_OF_YEAR)
            val activeTime = it.dataType.fields.map { field -> it.getValue(field).asInt() }.sum()
            // Adds the value times 60, so 25 becomes 1500. Points for a day that has no step or
            // calorie entry are dropped, so those data sets must be processed first.
            activityData[position]?.time =
                (activityData[position]?.time ?: 0) + activeTime * 60
        }
    }

    private fun dumpDistanceDataSetHistory(dataSet: DataSet) {
        dataSet.dataPoints.map {
            today.timeInMillis = it.getEndTime(TimeUnit.MILLISECONDS)
            val position = today.get(Calendar.DAY_OF_YEAR)
            val distance = it.dataType.fields.map { field -> it.getValue(field).asFloat().toDouble() }.sum()
            // Divides by 1000, so 2500 becomes 2.5. Days without an entry are skipped.
            activityData[position]?.km =
                (activityData[position]?.km ?: 0f) + (distance / 1000).toFloat()
        }
    }

    private fun dumpHeartPointDataSetHistory(dataSet: DataSet) {
        dataSet.dataPoints.map {
            today.timeInMillis = it.getEndTime(TimeUnit.MILLISECONDS)
            val position = today.get(Calendar.DAY_OF_YEAR)
            // FIELD_INTENSITY is read as a float and truncated; every other field is read as an
            // int.
            val heartRate = it.dataType.fields.map { field ->
                if (field == Field.FIELD_INTENSITY) it.getValue(field).asFloat().toInt() else it.getValue(field).asInt()
            }.sum()
            activityData[position]?.heartRate =
                (activityData[position]?.heartRate ?: 0) + heartRate
        }
    }

    private fun dumpSpeedDataSetHistory(dataSet: DataSet) {
        dataSet.dataPoints.map {
            today.timeInMillis = it.getEndTime(TimeUnit.MILLISECONDS)
            val position = today.get(Calendar.DAY_OF_YEAR)
            val speed =
                it.getValue(Field.FIELD_AVERAGE).asFloat()
            // Adds to the current speed only if one is already set; a null speed stays null.
            activityData[position]?.speed =
                activityData[position]?.speed?.plus(speed)
        }
    }

    private fun dumpDataSet(dataSet: DataSet) {
        // Data types not listed here are ignored.
        when (dataSet.dataType) {
            DataType.AGGREGATE_CALORIES_EXPENDED -> dumpCaloriesDataSetHistory(dataSet)
            DataType.AGGREGATE_STEP_COUNT_DELTA -> dumpStepDataSetHistory(dataSet)
            DataType.TYPE_MOVE_MINUTES -> dumpActiveTimeDataSetHistory(dataSet)
            DataType.TYPE_DISTANCE_DELTA -> dumpDistanceDataSetHistory(dataSet)
            DataType.AGGREGATE_HEART_POINTS -> dumpHeartPointDataSetHistory(dataSet)
            DataType.AGGREGATE_SPEED_SUMMARY -> dumpSpeedDataSetHistory(dataSet)
        }
    }
}
