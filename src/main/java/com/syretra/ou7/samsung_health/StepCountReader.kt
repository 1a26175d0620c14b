/*
 * Reads step data from Samsung Health through a HealthDataResolver and publishes it on three Rx
 * ReplaySubjects. A week or day read queries the step daily trend and hands each returned day_time
 * and count to printDayData. printDayData updates the matching entry of the seven-day ringList and
 * emits its position on ringUpdate, then the listener emits the whole ring list on ringListUpdate.
 * Both reads share and mutate the same ringList. They rely on the four READ permissions that
 * checkSamsungHealthHasPermissions tests.
 */
package com.syretra.ou7.samsung_health

import android.util.Log
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.activity.UserActivityDataIndex
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.utils.createTimeHoursFromMinuts
import com.samsung.android.sdk.healthdata.HealthData
import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.HealthDataUtil
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class StepCountReader(private val store: HealthDataStore) {
    private var mObserver: StepCountObserver? = null
    /**
     * Being a ReplaySubject, it hands each new subscriber every list emitted so far, not just the
     * latest, and that history grows by one entry per completed read.
     */
    var ringListUpdate: Subject<List<UserActivityRing>> = ReplaySubject.create<List<UserActivityRing>>()
    /**
     * Emits positions 0 to 6 in ringList's key order, never day-of-year values.
     */
    var ringUpdate: Subject<Int> = ReplaySubject.create<Int>()
    /**
     * Fed only by fillTodayDate, with the slot numbers 0, 1, 3 and 4.
     */
    var dataListUpdate: Subject<UserActivityDataIndex> = ReplaySubject.create<UserActivityDataIndex>()
    private val mResolver = HealthDataResolver(store, null)
    /**
     * This is 86,400,000 ms. It must stay declared above ringList because property initializers
     * run top to bottom, and ringList reads it while being built.
     */
    private val ONE_DAY = 24 * 60 * 60 * 1000L


    // for whole week observable
    private var today: Calendar = Calendar.getInstance()
    private var activityData: MutableMap<Int, ActivityByPeriod> = mutableMapOf()
    /**
     * mutableMapOf keeps insertion order, so a key's position equals its days-ago order: six days
     * ago sits at index 0 and today at index 6. The keys are computed once, when the reader is
     * created.
     */
    private var ringList: MutableMap<Long , UserActivityRing> = mutableMapOf(Pair(todayStartUtcTime - 6*ONE_DAY, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 6)),
                                                               Pair(todayStartUtcTime - 5*ONE_DAY, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 5)),
                                                               Pair(todayStartUtcTime - 4*ONE_DAY, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 4)),
                                                               Pair(todayStartUtcTime - 3*ONE_DAY, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 3)),
                                                               Pair(todayStartUtcTime - 2*ONE_DAY, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 2)),
                                                               Pair(todayStartUtcTime - 1*ONE_DAY, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR) - 1)),
                                                               Pair(todayStartUtcTime, UserActivityRing( prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR))))
    private var activityDayData: ActivityByPeriod? = null

    /**
     * onBinningDataChanged receives the per-minute list that readStepCountBinning builds.
     */
    interface StepCountObserver {
        fun onChanged(count: Int)
        fun onBinningDataChanged(binningCountList: List<StepBinningData>)
    }

    /**
     * A HashSet of the four READ keys that the permission check asks about.
     */
    private fun generatePermissionKeySet(): MutableSet<PermissionKey> {
        val pmsKeySet: MutableSet<PermissionKey> = HashSet()
        pmsKeySet.add(PermissionKey("com.samsung.health.exercise", PermissionType.READ))
        pmsKeySet.add(PermissionKey("com.samsung.health.step_count", PermissionType.READ))
        pmsKeySet.add(PermissionKey("com.samsung.shealth.step_daily_trend", PermissionType.READ))
        pmsKeySet.add(PermissionKey("com.samsung.health.heart_rate", PermissionType.READ))
        return pmsKeySet
    }


    private val todayStartUtcTime: Long
        get() {
            // This is the local date's midnight expressed in UTC. At 01:00 local time in UTC+3 it
            // still returns the midnight of the local date.
            val local = Calendar.getInstance()
            // The three-argument set changes only the date fields and leaves the current time of
            // day, which the next four lines zero.
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            c.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            c.set(Calendar.MILLISECOND, 0)
            return c.timeInMillis
        }

    fun checkSamsungHealthHasPermissions(): Boolean {
        val pmsManager = HealthPermissionManager(store)
        // Returns true only when no key in the returned map is false. Any exception from the
        // manager yields false instead of propagating.
        return try {
                    // Check whether the specified permissions are acquired
                 pmsManager.isPermissionAcquired(generatePermissionKeySet()).values.contains(false).not()
        } catch (ex: Exception) {
            false
        }
    }


    /*****
     * READ STEP DATA
     */
    // Reads the daily step trend from the start of the day one week ago until now.
    fun readWeekHistoryData() {
        activityData.clear()
        val calendar = Calendar.getInstance()
        val endTimeLong = calendar.timeInMillis
        // Stepping back a week keeps the current time of day, which the next lines clear, so the
        // range runs from local midnight seven days ago up to now.
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startTime = calendar.timeInMillis
        readStepDailyTrend(startTime, endTimeLong)
    }

    // Reads the combined daily step trend of all sources (source_type -2) and updates the rings.
    private fun readStepDailyTrend(startTime: Long, endTime: Long) {
        // Both bounds are inclusive, so a day_time equal to startTime or endTime is still
        // returned.
        val filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.greaterThanEquals("day_time", startTime), HealthDataResolver.Filter.lessThanEquals("day_time", endTime), HealthDataResolver.Filter.eq("source_type", -2))
        val request = HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.shealth.step_daily_trend")
                .setProperties(arrayOf("day_time", "count"))
                .setFilter(filter)
                .build()
        try {
            // The listener iterates all rows before emitting, so ringListUpdate gets one full list
            // per read even when no ring changed. use closes the result when done.
            mResolver.read(request).setResultListener { result ->
                    result.use { result ->
                    val iter: Iterator<HealthData> = result.iterator()
                    while (iter.hasNext()) {
                        val data = iter.next()
                        printDayData(data.getLong("day_time"), data.getInt("count"))
                    }
                    ringListUpdate.onNext(ringList.values.toMutableList())
                }
            }
        } catch (e: Exception) {
            // Only failures raised while issuing the read reach this catch. They are logged, and
            // nothing is emitted.
            Log.e(TAG, "Getting daily step trend fails.", e)
        }
    }




    /***
     * READ DATA
     *
     */
    // Reads the daily step trend from the start of today until now.
    fun readDayHistoryData() {
        // for day info observable
        activityDayData = null
        val calendar = Calendar.getInstance()
        // The end is the current instant, while the start below is today's ring key, so this read
        // can only update the last entry of ringList.
        val endTimeLong = calendar.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        // This is today's ring key, the UTC midnight of the local date.
        val startTime = todayStartUtcTime
        readStepCount(startTime, endTimeLong)
    }

    // Reads the combined daily step trend of all sources (source_type -2) and updates the rings.
    private fun readStepCount(startTime: Long, endTime: Long) {
        val filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.greaterThanEquals("day_time", startTime), HealthDataResolver.Filter.lessThanEquals("day_time", endTime), HealthDataResolver.Filter.eq("source_type", -2))
        val request = HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.shealth.step_daily_trend")
                .setProperties(arrayOf("count", "distance", "calorie", "mean_heart_rate", "duration", "day_time", "count"))
                .setFilter(filter)
                .build()
        try {
            // Of the requested properties, only day_time and count are read. The flow then matches
            // readStepDailyTrend.
            mResolver.read(request).setResultListener { result ->
                    result.use { result ->
                    val iter: Iterator<HealthData> = result.iterator()
                    while (iter.hasNext()) {
                        val data = iter.next()
                        printDayData(data.getLong("day_time"), data.getInt("count"))
                    }
                    ringListUpdate.onNext(ringList.values.toMutableList())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Getting daily step trend fails.", e)
        }
    }

    private fun printDayData(date: Long, totalCount: Int) {
            // A day_time that matches no key changes nothing in the map and emits nothing.
            if (ringList[date] != null && ringList[date]?.steps != totalCount){
                ringList[date]?.stepsOld = ringList[date]?.steps ?: 0
                ringList[date]?.steps = totalCount
                // This emits the position of the day that changed.
                ringUpdate.onNext(ringList.keys.indexOf(date))
            }
    }

    private fun fillTodayDate(activity: ActivityByPeriod?) {

        // A null activity gives 0 minutes and the text "--:--", so slot 1 is emitted on every
        // call.
        var newValue =  createTextFromTime(activity?.time ?: 0)
        dataListUpdate.onNext(UserActivityDataIndex(1, newValue))

        val km = activity?.km ?: 0F
        // Slots 3 and 4 are emitted only for positive values, so a zero or null leaves subscribers
        // with their earlier value.
        if (km > 0) {
            newValue = createTextFromValue(km)
            dataListUpdate.onNext(UserActivityDataIndex(3, newValue))
        }

        val heartRate = activity?.heartRate ?: 0
        if (heartRate > 0) {
            newValue = createTextFromValue(heartRate)
            dataListUpdate.onNext(UserActivityDataIndex(4, newValue))
        }
        // Slot 0 is emitted only when activityDayData is set and its kcal is above zero.
        activityDayData?.apply {
            if ((kcal ?: 0f) > 0) {
                newValue = createTextFromValue(kcal ?: 0f)
                dataListUpdate.onNext(UserActivityDataIndex(0, newValue))
            }
        }
    }

    private fun createTextFromValue(newValue: Int): String =
        if (newValue == 0) "--"
        else newValue.toString()

    /**
     * The pattern "#0.00" gives two decimals, so 3.456 becomes "3.46" and 0.5 becomes "0.50".
     * Exactly zero becomes "--".
     */
    private fun createTextFromValue(newValue: Float): String =
        if (newValue == 0F) "--"
        else DecimalFormat("#0.00").format(newValue)

    private fun createTextFromTime(newValue: Int):String =
        if (newValue == 0) "--:--"
        else createTimeHoursFromMinuts(newValue)


    /*****
     * BINNING DATA
     */
    private fun readStepCountBinning(startTime: Long, deviceUuid: String) {
        val filter = HealthDataResolver.Filter.eq("deviceuuid", deviceUuid)
        // Sums count per one-minute group over the local-time window [startTime, startTime +
        // ONE_DAY], only for the given device, in ascending binning_time order.
        val request = HealthDataResolver.AggregateRequest.Builder()
                .setDataType("com.samsung.health.step_count")
                .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.SUM, "count", "count")
                .setTimeGroup(HealthDataResolver.AggregateRequest.TimeGroupUnit.MINUTELY, 1, "start_time", "time_offset", "binning_time")
                .setLocalTimeRange("start_time", "time_offset", startTime, startTime + ONE_DAY)
                .setFilter(filter)
                .setSort("binning_time", HealthDataResolver.SortOrder.ASC)
                .build()
        try {
            mResolver.aggregate(request).setResultListener { result: HealthDataResolver.AggregateResult ->
                    val stepCountList = ArrayList<StepBinningData>()
                    result.use { result ->
                    for (d in result) {
                        val time = d.getString("binning_time")
                        val count = d.getInt("count")
                        if (time != null) {
                            // Keeps the second space-separated token of binning_time as the
                            // entry's time text. Rows with a null binning_time are skipped.
                            val listOfBinningTime = time.split(" ".toRegex()).toTypedArray()
                            val localTime = listOfBinningTime[1]
                            stepCountList.add(StepBinningData(localTime, count))
                        }
                    }
                    mObserver?.onBinningDataChanged(stepCountList)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Getting step binning data fails.", e)
        }
    }

    /**
     * time is a var because getBinningData overwrites it with a formatted slot time.
     */
    class StepBinningData(var time: String, val count: Int)
    companion object {
        /**
         * Log tag used by every error log in this class.
         */
        const val TAG = "StepDiary"

        private fun getBinningData(input: ByteArray): List<StepBinningData> {
            val stepCountList: MutableList<StepBinningData> = HealthDataUtil.getStructuredDataList(input, StepBinningData::class.java)

            // Remove empty time period and convert hour and time period to user-friendly time format
            var i = stepCountList.size
            // Walking backwards matters: removing index i shifts only entries already visited, so
            // every index still to be visited keeps its original slot number.
            while (--i >= 0) {
                if (stepCountList[i].count == 0) {
                    stepCountList.removeAt(i)
                } else {
                    // Each index is a 10-minute slot: i=14 gives 14/6 = 2 hours and 14%6*10 = 20
                    // minutes, so "02:20". Zero-count slots were removed above.
                    stepCountList[i].time = String.format(Locale.US, "%02d:%02d", i / 6, i % 6 * 10)
                }
            }
            return stepCountList
        }
    }
}
