/*
 * Reads Google Fit history for a time range and folds its step, move-minute, distance and speed
 * points into ActivityByPeriod totals. One readHistoryData overload emits its result through a
 * ReplaySubject from activityTrainingData. The other hands activityTrainingData2 to a callback.
 * Both responses pass through a printTrainingData overload into dumpTrainingDataSet, which routes
 * each data set by type to a dump method. Each dump method updates both records whenever they are
 * non-null. Only a step point creates a record, so time, distance and speed are dropped until a
 * step point has been read.
 */
package com.syretra.ou7.activity_readers.google_fit

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.training.PausePeriod
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class GoogleFitDataSetReaderTraining :GoogleFitDataSetReader(){
    /**
     * Request built by the subject-based readHistoryData; the callback overload builds its own and
     * leaves this field untouched.
     */
    private var readRequest :DataReadRequest?=null
    /**
     * Record for the subject path; it is cleared on cancel and on success before parsing.
     */
    private var activityTrainingData : ActivityByPeriod?=null
    /**
     * Record for the callback path, cleared on success and failure; the dump methods also write
     * into it while the subject path parses.
     */
    private var activityTrainingData2 : ActivityByPeriod?=null
    private var todaySubject:Subject<ActivityByPeriod>?=null
    /**
     * Ten minutes, passed to queryTrainingFitnessData and used as the divisor for cadence.
     */
    private var periodInSec = 10*60

    /**
     * Returns create at once; results arrive later through it. With a null account or request
     * nothing is emitted.
     */
    fun readHistoryData(
        googleAccount: GoogleSignInAccount?,
        startTime: Long,
        endTime: Long,
        create: ReplaySubject<ActivityByPeriod>
    ): Observable<ActivityByPeriod> {
        todaySubject = create
        readRequest = queryTrainingFitnessData(startTime, endTime, periodInSec)
        if (readRequest != null && googleAccount != null) {
            // With no subscribeOn, the callable and so the read call run on the subscribing
            // thread; only the listener registration is moved to the io scheduler.
            Observable.fromCallable {
                return@fromCallable Fitness.getHistoryClient(App.context, googleAccount)
                    .readData(readRequest!!)
            }.observeOn(Schedulers.io())
                .subscribe { it ->
                    it.addOnFailureListener {
                        // A failure is only logged: nothing is emitted and activityTrainingData is
                        // left as it was.
                        App.errorLogCreator.googleFitLoginError(
                            it.message + " CAUSE: " + it.cause?.message
                        )
                    }
                    it.addOnCanceledListener(object : OnCanceledListener {
                        override fun onCanceled() {
                            activityTrainingData = null
                        }
                    })
                    it.addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                        override fun onSuccess(it: DataReadResponse) {
                            // Reset so totals from an earlier response are not added to this one.
                            activityTrainingData = null
                            // Emits only when a step point created a record.
                            printTrainingData(it)?.let {
                                todaySubject?.onNext(it)
                            }
                        }
                    })
                }
        }
        return create
    }
    /**
     * Returns activityTrainingData, or null when no step point was read. When the response has no
     * buckets, its flat data sets are read instead.
     */
    fun printTrainingData(dataReadResult: DataReadResponse):ActivityByPeriod? {
        if (dataReadResult.buckets.size > 0) {
            // Keep only buckets that contain step data or, failing that, distance data
            for (bucket in dataReadResult.buckets.filter {
                // getDataSet may yield null, so each check also tests for null sets and null point
                // lists.
                val stepDataSet = it.getDataSet(DataType.AGGREGATE_STEP_COUNT_DELTA)
                val total =
                    stepDataSet?.dataPoints?.isEmpty()?.not()
                // Example: a bucket with no step points but distance points is kept. A bucket with
                // neither is skipped.
                if (stepDataSet == null || stepDataSet.dataPoints == null || total != true) {
                    val dataSet = it.getDataSet(DataType.AGGREGATE_DISTANCE_DELTA)
                    val isNotEmpty =
                        dataSet?.dataPoints?.isEmpty()?.not()
                    dataSet != null && dataSet.dataPoints != null && isNotEmpty == true
                } else
                    true
            }) {

                // Every data set of a kept bucket is dispatched, including move minutes and speed.
                for (dataSet in bucket.dataSets) {
                    dumpTrainingDataSet(dataSet)
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {

            for (dataSet in dataReadResult.dataSets) {
                dumpTrainingDataSet(dataSet)
            }
        }
        return activityTrainingData
    }


     /**
      * Unlike the other overload, this one reads directly on the Task with no subject.
      * fillTodayDate runs only after a successful parse that produced a record.
      */
     fun readHistoryData(
        googleAccount: GoogleSignInAccount?,
        startTime: Long,
        endTime: Long,
        fillTodayDate: ( (ActivityByPeriod) -> Unit )) {

         queryTrainingFitnessData(startTime, endTime, periodInSec)?.let {dataQueryRequest->
             if (googleAccount != null) {
                 Fitness.getHistoryClient(App.context, googleAccount)
                     .readData(dataQueryRequest)
                     .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                         override fun onSuccess(it: DataReadResponse) {
                             activityTrainingData2 = null
                             // Uses the overload without pause filtering.
                             printTrainingData(it,fillTodayDate )
                         }
                     })
                     .addOnFailureListener(object : OnFailureListener {
                         override fun onFailure(it: java.lang.Exception) {
                             // Clears the record so a failed read leaves no partial totals behind.
                             activityTrainingData2 = null
                             App.errorLogCreator.googleFitLoginError(it.message + " CAUSE: " + it.cause?.message)
                         }
                     })
             }
         }

    }


      /**
       * Skips a bucket lying strictly inside any pause. A pause with no end runs up to now.
       * Example: a pause starting at 1000 with no end skips a bucket from 1500 to 2100 once the
       * clock is past 2100.
       */
      private fun printTrainingData(dataReadResult: DataReadResponse, pausePeriod : List<PausePeriod>, fillTodayDate: ( (ActivityByPeriod) -> Unit )) {
        if (dataReadResult.buckets.size > 0) {
            for (bucket in dataReadResult.buckets) {
                // Skip buckets lying inside a pause period
                val checkPausePeriod = pausePeriod.any { bucket.getStartTime(TimeUnit.MILLISECONDS) > it.start && bucket.getEndTime(TimeUnit.MILLISECONDS) < (it.end ?: Date().time) }
                if (checkPausePeriod)
                    continue
                for (dataSet in bucket.dataSets) {
                    dumpTrainingDataSet(dataSet)
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {

            for (dataSet in dataReadResult.dataSets) {
                dumpTrainingDataSet(dataSet)
            }
        }
        activityTrainingData2?.let{
            fillTodayDate(it)
        }
    }
   /**
    * Reads every bucket unfiltered. fillTodayDate is called only when a step point created a
    * record.
    */
   private fun printTrainingData(dataReadResult: DataReadResponse, fillTodayDate: ( (ActivityByPeriod) -> Unit )) {
        if (dataReadResult.buckets.size > 0) {
            for (bucket in dataReadResult.buckets ) {
                for (dataSet in bucket.dataSets) {
                    dumpTrainingDataSet(dataSet)
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {

            for (dataSet in dataReadResult.dataSets) {
                dumpTrainingDataSet(dataSet)
            }
        }
        activityTrainingData2?.let{
            fillTodayDate(it)
        }
    }
    /**
     * The first step point creates the record. Later points add their steps and move doneDate, in
     * seconds, to that point's end time.
     */
    private fun dumpStepDataSet(dataSet: DataSet) {
        for (dp in dataSet.dataPoints) {
            // Sums every field of the point as an integer.
            val allValues = dp.dataType.fields.map { dp.getValue(it).asInt() }.sum()
            val date = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000
            // Steps per minute for one bucket, so 1200 steps in a 600-second bucket give 120. The
            // record keeps the highest value seen.
            val max = (allValues * 60).toFloat() / periodInSec

            today.timeInMillis = dp.getEndTime(TimeUnit.MILLISECONDS)
            if (activityTrainingData == null) {
                activityTrainingData = ActivityByPeriod(allValues, date)
            } else {
                activityTrainingData!!.step = (activityTrainingData!!.step ?: 0) + allValues
                activityTrainingData!!.doneDate = date
            }
            // Cadence is tracked only on activityTrainingData; activityTrainingData2 never gets
            // maxCadence.
            activityTrainingData?.let { it.maxCadence = maxOf(it.maxCadence ?: 0f, max) }
            if (activityTrainingData2 == null) {
                activityTrainingData2 = ActivityByPeriod(allValues, date)
            } else {
                activityTrainingData2!!.step = (activityTrainingData2!!.step ?: 0) + allValues
                activityTrainingData2!!.doneDate = date
            }

        }
    }
    /**
     * Adds each point's field sum to time, only on records that already exist.
     */
    private fun dumpActiveTimeDataSet(dataSet: DataSet) {
        for (dp in dataSet.dataPoints) {
            val allValues = dp.dataType.fields.map { dp.getValue(it).asInt() }.sum()
            activityTrainingData?.let {it->
                it.time=(it.time?:0)+allValues
            }

            activityTrainingData2?.let {it->
                it.time=(it.time?:0)+allValues
            }
        }
    }
    /**
     * Distance values are metres; dividing by 1000 gives kilometres, so 2500 becomes 2.5.
     */
    private fun dumpDistanceDataSet(dataSet: DataSet) {
        for (dp in dataSet.dataPoints) {
            dp.getStartTime(TimeUnit.SECONDS)
            val allValues =
                dp.dataType.fields.sumOf { dp.getValue(it).asFloat().toDouble() }.toFloat() / 1000f
            activityTrainingData?.let {it->
                it.km = (it.km?:0f)+allValues
            }
            activityTrainingData2?.let {it->
                it.km = (it.km?:0f)+allValues
            }


            // Calories are computed only when the user has settings.
            App.prefs.user?.settings?.let {
                // Estimated calories from speed, height and weight
                val time = (dp.getEndTime(TimeUnit.MILLISECONDS) - dp.getStartTime(TimeUnit.MILLISECONDS)) / 1000f
                // allValues is in kilometres, so it is scaled back to metres before dividing by
                // seconds.
                val metersPerSecond = (allValues * 1000 / time)
                // Height is read in centimetres and turned into metres. A missing height falls
                // back to 1 m.
                val speedSquaredPerHeight = metersPerSecond.pow(2) / ((App.prefs.user!!.settings?.height?.takeIf { it > 0 }?.toFloat() ?: 100f) / 100f)
                val w = App.prefs.user!!.settings?.weight?.toFloat() ?: 0f
                // Example with the 5 above, weight 70 and 600 seconds: (5 * 0.029 * 70 + 0.035 *
                // 70) / 60 * 600 = 126. A missing weight gives 0.
                val calories = (speedSquaredPerHeight * 0.029f * w + 0.035f * w) / 60 * time
                activityTrainingData?.let {it->
                    val kcal = it.kcal ?: 0f
                    // Only 90% of the computed value is added, so the 126 above adds 113.4.
                    it.kcal = kcal + (calories * 0.9f)
                }
                activityTrainingData2?.let {it->
                    val kcal = it.kcal ?: 0f
                    it.kcal = kcal + (calories * 0.9f)
                }
            }


        }
    }
    /**
     * Turns m/s into km/h: the average of the last point becomes speed, so 2.5 m/s gives 9.
     * speedMax keeps the highest FIELD_MAX seen across calls.
     */
    private fun dumpSpeedDataSet(dataSet: DataSet) {
        if (dataSet.dataPoints.isNotEmpty()) {
            activityTrainingData?.let {it->
                it.speed = 3600*(dataSet.dataPoints.lastOrNull()
                    ?.getValue(Field.FIELD_AVERAGE)?.asFloat()?:0f) /1000
            }
            activityTrainingData?.let {it->
                it.speedMax = maxOf(it.speedMax ?: 0f, 3600*(dataSet.dataPoints.maxOfOrNull { dp -> dp.getValue(Field.FIELD_MAX).asFloat() }?:0f) /1000)
            }
            activityTrainingData2?.let {it->
                it.speed = 3600*(dataSet.dataPoints.lastOrNull()
                    ?.getValue(Field.FIELD_AVERAGE)?.asFloat()?:0f) /1000
                it.speedMax = maxOf(it.speedMax ?: 0f, 3600*(dataSet.dataPoints.maxOfOrNull { dp -> dp.getValue(Field.FIELD_MAX).asFloat() }?:0f) /1000)
            }


        }
    }
    /**
     * Both raw and aggregate step types go to the same handler. Data sets of any other type are
     * ignored.
     */
    private fun dumpTrainingDataSet(dataSet: DataSet) {
        val dataType = dataSet.dataType
        if (dataType == DataType.AGGREGATE_STEP_COUNT_DELTA) {
            dumpStepDataSet(dataSet)
        } else if (dataType == DataType.TYPE_STEP_COUNT_DELTA) {
            dumpStepDataSet(dataSet)
        }
        else if (dataType == DataType.TYPE_MOVE_MINUTES) {
            dumpActiveTimeDataSet(dataSet)
        }
        else if (dataType == DataType.TYPE_DISTANCE_DELTA) {
            dumpDistanceDataSet(dataSet)
        }
        else if (dataType == DataType.AGGREGATE_SPEED_SUMMARY) {
            dumpSpeedDataSet(dataSet)
        }
    }
}
