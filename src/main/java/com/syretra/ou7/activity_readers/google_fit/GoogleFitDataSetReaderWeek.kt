/*
 * Reads a week of Google Fit step data and publishes it as seven per-day activity rings. A caller
 * passes a subject to the public readHistoryData, or calls refreshTodayIfNeeded, which first
 * rebuilds the rings when the day has changed. Both paths build the week query and hand the
 * response to the base printData with two parts: dumpDataSet, which sums steps per day into
 * activityData, and a callback that copies those totals into ringList and emits the ring list.
 * activityData is the shared scratch map between the two stages and is cleared before each read
 * and after each emit.
 */
package com.syretra.ou7.activity_readers.google_fit

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.activity.UserActivityRing
import io.reactivex.subjects.Subject
import java.util.Calendar
import java.util.concurrent.TimeUnit

class GoogleFitDataSetReaderWeek : GoogleFitDataSetReader() {
    /**
     * Stays null until the public readHistoryData stores it, so the callback emits nothing before
     * then.
     */
    private var ringListUpdate : Subject<List<UserActivityRing>>? = null

    private val repositoryUpdate = App.networkComponent.activityUpdateRepository()
    private var todayDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    /**
     * Maps a day key to the steps summed for that day and the end time of its latest data point.
     */
    private var activityData : MutableMap<Int, ActivityByPeriod> = mutableMapOf()

    /**
     * Seven rings keyed from six days before today up to today, for example 94..100 on day 100,
     * each built from the step norm, 0 and its own day key.
     */
    private var ringList = mutableMapOf(
                  (today.get(Calendar.DAY_OF_YEAR) - 6) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 6),
                  (today.get(Calendar.DAY_OF_YEAR) - 5) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 5),
                  (today.get(Calendar.DAY_OF_YEAR) - 4) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 4),
                  (today.get(Calendar.DAY_OF_YEAR) - 3) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 3),
                  (today.get(Calendar.DAY_OF_YEAR) - 2) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 2),
                  (today.get(Calendar.DAY_OF_YEAR) - 1) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 1),
                  (today.get(Calendar.DAY_OF_YEAR)) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)))

    fun readHistoryData(googleAccount: GoogleSignInAccount?, ringListUpdateSubject: Subject<List<UserActivityRing>>) {
        this.ringListUpdate = ringListUpdateSubject
        this.activityData.clear()
        readHistoryData(googleAccount)
    }

    private fun readHistoryData(googleAccount: GoogleSignInAccount?) {
        val readWeekFitnessData = queryWeekFitnessData()

        readData(googleAccount,
                readWeekFitnessData,
                object : OnSuccessListener<DataReadResponse> {
                    override fun onSuccess(dataReadResponse: DataReadResponse) {
                        // Clearing here means totals from an earlier response cannot leak into
                        // this one.
                        activityData.clear()
                        printData(dataReadResponse)
                    }
                })
    }

    private fun printData(dataReadResult: DataReadResponse) {
        // The callback only touches rings whose day appears in activityData. Keys with no matching
        // ring are skipped by the null-safe get, and rings with no data keep their current steps.
        printData(
                dataReadResult,
                ::dumpDataSet,
                {      activityData.keys.forEach { ringList?.get(it)?.steps = if (activityData[it] != null && activityData[it]?.step != null) activityData[it]?.step!! else 0}
                        ringListUpdate?.onNext(ringList.values.toMutableList())
                        activityData.clear()
                })
    }

    private fun dumpWeekStepDataSet(dataSet: DataSet) {
        // The inherited today is reset to now, then moved to each point's end time, so it ends up
        // at the last point's time.
        this.today = Calendar.getInstance()
        todayDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Example: on day 3 of the year the ring keys are -3..3, and a point ending on day 362 of
        // a 365-day previous year maps to 362 - 365 = -3.
        for (dp in dataSet.dataPoints) {
            today.timeInMillis = dp!!.getEndTime(TimeUnit.MILLISECONDS)
            // Days of the previous year are counted back from zero to match the ring keys
            val day = if (today.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) today.get(Calendar.DAY_OF_YEAR) - today.getActualMaximum(Calendar.DAY_OF_YEAR) else today.get(Calendar.DAY_OF_YEAR)

            // Steps of the current day are not part of the week summary
            if (day != todayDayOfYear){

                // Every field of the data point is summed as an int.
                var stepValue = 0
                for (field in dp.dataType.fields) {
                    stepValue += dp.getValue(field).asInt()
                }
                // The time is kept in seconds, and the last point seen for a day sets it.
                val doneDate = dp.getEndTime(TimeUnit.MILLISECONDS) / 1000
                // Points on the same day accumulate, so points of 1200 and 800 steps on day 98
                // give 2000.
                if (activityData[day] == null) {
                    activityData.put(day, ActivityByPeriod(stepValue, doneDate))
                } else {
                    activityData[day]?.step =  (if (activityData[day] != null && activityData[day]?.step != null)  activityData[day]!!.step!!  else 0) + stepValue
                    activityData[day]?.doneDate = doneDate
                }
            }
        }
    }

    private fun dumpDataSet(dataSet: DataSet) {
        // Only aggregated step-delta sets are counted, and any other data type is ignored.
        if (dataSet.dataType == DataType.AGGREGATE_STEP_COUNT_DELTA) {
            dumpWeekStepDataSet(dataSet)
        }
    }

    fun refreshTodayIfNeeded(googleAccount: GoogleSignInAccount?) {
        todayDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        val currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Rings are rebuilt when today has no key, such as day 101 against keys 94..100, or when
        // the day differs from the saved last entrance day.
        if (ringList[currentDayOfYear] == null || (currentDayOfYear != App.prefs.lastEntranceDay)){
            this.today = Calendar.getInstance()
            todayDayOfYear = this.today.get(Calendar.DAY_OF_YEAR)
            ringList = mutableMapOf(
                    (today.get(Calendar.DAY_OF_YEAR) - 6) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 6),
                    (today.get(Calendar.DAY_OF_YEAR) - 5) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 5),
                    (today.get(Calendar.DAY_OF_YEAR) - 4) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 4),
                    (today.get(Calendar.DAY_OF_YEAR) - 3) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 3),
                    (today.get(Calendar.DAY_OF_YEAR) - 2) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 2),
                    (today.get(Calendar.DAY_OF_YEAR) - 1) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 1),
                    (today.get(Calendar.DAY_OF_YEAR)) to UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)))
        }
        readHistoryData(googleAccount)
        // The day is saved after the read is started, so a later call on the same day skips the
        // rebuild unless today's ring is missing.
        App.prefs.lastEntranceDay = currentDayOfYear
    }
}
