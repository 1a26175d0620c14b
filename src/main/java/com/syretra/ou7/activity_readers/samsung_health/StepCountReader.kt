/*
 * Reads step totals from Samsung Health through a HealthDataResolver and publishes them on RxJava
 * subjects that drive a seven-day ring display. The reader keeps seven UserActivityRing objects
 * keyed by the UTC midnight of each of the last seven days. Both readWeekHistoryData and
 * readDayHistoryData query the step_daily_trend type and pass every returned row to printDayData,
 * which updates a matching ring and emits its index on ringUpdate. After each result set, the
 * whole ring list is sent on ringListUpdate. Because the subjects are ReplaySubjects, a subscriber
 * that joins late still receives every earlier value.
 */
package com.syretra.ou7.activity_readers.samsung_health

import android.util.Log
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.activity.UserActivityDataIndex
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.utils.createTimeHoursFromMinuts
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.HealthDataUtil
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthResultHolder
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.text.DecimalFormat
import java.util.Calendar
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone
import kotlin.io.use

/**
 * The resolver and each permission check share the store passed in. The reader never connects the
 * store itself.
 */
class StepCountReader(private val store : HealthDataStore){

    /**
     * Milliseconds in 24 hours: 1000*60*60*24 = 86,400,000. It is declared above ringList because
     * property initializers run top to bottom, and ringList's initializer needs this value already
     * set.
     */
    private val ONE_DAY = 1000L * 60 * 60 * 24

    /**
     * Fixed once at construction in GMT+5, so the day-of-year labels of the rings do not move
     * while the reader lives. The labels subtract up to 6 with no wrap, so when DAY_OF_YEAR is 3
     * the oldest label is 3-6 = -3.
     */
    private var today: Calendar = Calendar.getInstance(
        TimeZone.getTimeZone("GMT+5"),
        Locale(getLanguageCode(), getLanguageCodeAllCaps()))

    private var activityData : MutableMap<Int, ActivityByPeriod> = mutableMapOf()
    /**
     * readDayHistoryData resets this to null. fillTodayDate reads its kcal, so kcal is not emitted
     * while it is null.
     */
    private var activityDayData : ActivityByPeriod? = null

    // Rings for the last seven days, keyed by the UTC start of each day
    private var ringList = mutableMapOf<Long, UserActivityRing>(
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime() - 6*ONE_DAY, UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)-6)),
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime() - 5*ONE_DAY, UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)-5)),
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime() - 4*ONE_DAY, UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)-4)),
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime() - 3*ONE_DAY, UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)-3)),
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime() - 2*ONE_DAY, UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)-2)),
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime() - 1*ONE_DAY, UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)-1)),
        Pair<Long, UserActivityRing>(
            getTodayStartUtcTime(), UserActivityRing(App.prefs.userStepNorm, 0, today.get(Calendar.DAY_OF_YEAR)))
    )


    private val mResolver: HealthDataResolver = HealthDataResolver(store, null)

    /**
     * Each query result sends a new list, but the list holds the same seven ring objects. Later
     * changes to their steps therefore show through lists that were already emitted.
     */
    var ringListUpdate: Subject<List<UserActivityRing>> = ReplaySubject.create()
    /**
     * Carries the position of a changed ring in map insertion order, from 0 for six days ago to 6
     * for today.
     */
    var ringUpdate: Subject<Int> = ReplaySubject.create()

    /**
     * Fed by fillTodayDate with index and text pairs, where 0 is kcal, 1 is time, 3 is km and 4 is
     * heart rate.
     */
    var dataListUpdate: Subject<UserActivityDataIndex> = ReplaySubject.create()

    /**
     * Returns today's 00:00:00.000 in UTC as epoch millis, always a multiple of 86,400,000. Every
     * ring key is this value minus whole days, so a row's day_time reaches a ring only when it
     * equals one of those exact midnights.
     */
    private fun getTodayStartUtcTime(): Long {
        val utcDate: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utcDate[Calendar.HOUR_OF_DAY] = 0
        utcDate[Calendar.MINUTE] = 0
        utcDate[Calendar.SECOND] = 0
        utcDate[Calendar.MILLISECOND] = 0
        return utcDate.timeInMillis
    }


    companion object {
        const val TAG = "StepDiary"
        /**
         * ALIAS_TOTAL_COUNT and PROPERTY_COUNT hold the same text, so the summed column of an
         * aggregate is read back under the property's own name.
         */
        private const val ALIAS_TOTAL_COUNT = "count"
        private const val PROPERTY_COUNT = "count"
        private const val PROPERTY_TIME = "day_time"
        private const val ALIAS_BINNING_TIME = "binning_time"
        /**
         * Turns a packed binning payload into labelled bins and drops bins whose count is zero. It
         * walks from the end so that removing a bin never shifts one not yet visited, and each
         * label comes from the bin's original position. For example, i = 15 gives 15/6 = 2 hours
         * and (15%6)*10 = 30 minutes, which is "02:30".
         */
        private fun getBinningData(zip: ByteArray): List<StepBinningData> {
            val bdl: MutableList<StepBinningData> = HealthDataUtil.getStructuredDataList<StepBinningData>(zip, StepBinningData::class.java)
            var i = bdl.size
            while (--i >= 0) {
                if (bdl[i].count == 0) {
                    bdl.removeAt(i)
                    continue
                }
                // Each bin covers ten minutes
                bdl[i].time = String.format(Locale.US, "%02d:%02d", i / 6, (i % 6) * 10)
            }
            return bdl
        }
    }

    /**
     * time is mutable because getBinningData overwrites it with a label built from the bin's
     * position.
     */
    class StepBinningData(time: String, count: Int) {
        var time: String
        val count: Int

        init {
            this.time = time
            this.count = count
        }
    }

    /**
     * Four read permissions, each of which must be granted for checkSamsungHealthHasPermissions to
     * return true.
     */
    private fun generatePermissionKeySet(): Set<HealthPermissionManager.PermissionKey> {
        val pmsKeySet: MutableSet<HealthPermissionManager.PermissionKey> = HashSet<HealthPermissionManager.PermissionKey>()
        pmsKeySet.add(HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ))
        pmsKeySet.add(HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ))
        pmsKeySet.add(HealthPermissionManager.PermissionKey("com.samsung.shealth.step_daily_trend", HealthPermissionManager.PermissionType.READ))
        pmsKeySet.add(HealthPermissionManager.PermissionKey("com.samsung.health.heart_rate", HealthPermissionManager.PermissionType.READ))
        return pmsKeySet
    }

    /**
     * Returns true only when the returned map holds no false value. Any exception thrown by the
     * permission manager yields false.
     */
    fun checkSamsungHealthHasPermissions() : Boolean {
        val pmsManager: HealthPermissionManager = HealthPermissionManager(store)
        return try {
            !pmsManager.isPermissionAcquired(generatePermissionKeySet()).values.contains(false)
        }catch (e : Exception){
            false
        }
    }

    /**
     * The window runs from the start of the GMT+5 day one week back up to now, with milliseconds
     * left as they were. That spans eight GMT+5 calendar days, but only rows whose day_time equals
     * a ring key change anything.
     */
    fun readWeekHistoryData(){
        activityData.clear()
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        val endTime = cal.timeInMillis
        cal.add(Calendar.WEEK_OF_YEAR, -1)


        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0

        readStepDailyTrend(cal.timeInMillis, endTime)
    }

    /**
     * Reads rows whose day_time lies in [startTime, endTime] and whose source_type equals -2, and
     * passes each row to printDayData. It then sends the full ring list once, even when no ring
     * changed.
     */
    private fun readStepDailyTrend(startTime: Long, endTime: Long) {
        val filter: HealthDataResolver.Filter = HealthDataResolver.Filter.and(
            HealthDataResolver.Filter.greaterThanEquals(PROPERTY_TIME, startTime),
            HealthDataResolver.Filter.lessThanEquals(PROPERTY_TIME, endTime),
            HealthDataResolver.Filter.eq("source_type", -2))
        val builder: HealthDataResolver.ReadRequest.Builder = HealthDataResolver.ReadRequest.Builder()

        val request: HealthDataResolver.ReadRequest = builder
            .setDataType("com.samsung.shealth.step_daily_trend")
            .setProperties(arrayOf("day_time", "count"))
            .setFilter(filter)
            .build()

        try {
            mResolver.read(request).setResultListener(object : HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> {
                override fun onResult(result: HealthDataResolver.ReadResult) {
                    var count = 0
                    result.use {
                        for (data in it) {
                            val day_time: Long = data.getLong(PROPERTY_TIME)
                            count = data.getInt(PROPERTY_COUNT)
                            printDayData(day_time, count)
                        }
                        this@StepCountReader.ringListUpdate.onNext(this@StepCountReader.ringList.values.toMutableList())
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Getting daily step trend fails.", e)
        }
    }

    /**
     * Same flow as the week read, but the window starts at today's midnight in GMT+5.
     */
    fun readDayHistoryData(){
        activityDayData = null
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))

        val endTime = cal.timeInMillis

        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0

        readStepCount(cal.timeInMillis, endTime)
    }

    /**
     * Of the requested properties, only count and day_time are read from each row, and the
     * handling matches readStepDailyTrend.
     */
    private fun readStepCount(startTime: Long, endTime: Long) {
        val filter: HealthDataResolver.Filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.greaterThanEquals(PROPERTY_TIME, startTime),
            HealthDataResolver.Filter.lessThanEquals(PROPERTY_TIME, endTime),
            HealthDataResolver.Filter.eq("source_type", -2))
        val builder: HealthDataResolver.ReadRequest.Builder = HealthDataResolver.ReadRequest.Builder()

        val request: HealthDataResolver.ReadRequest = builder.setDataType("com.samsung.shealth.step_daily_trend")
            .setProperties(arrayOf("count",
                "distance",
                "calorie",
                "mean_heart_rate",
                "duration",
                "day_time",
                "count"))
            .setFilter(filter)
            .build()

        try {
            mResolver.read(request).setResultListener(object : HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> {
                override fun onResult(result: HealthDataResolver.ReadResult) {
                    result.use {
                        for (data in it) {
                            val day_time: Long = data.getLong(PROPERTY_TIME)
                            val count = data.getInt(PROPERTY_COUNT)
                            printDayData(day_time, count)
                        }
                        this@StepCountReader.ringListUpdate.onNext(this@StepCountReader.ringList.values.toMutableList())
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Getting daily step trend fails.", e)
        }
    }

    /**
     * Receives binning results; while it is null, the safe call drops them.
     */
    private var mObserver: StepCountObserver? = null

    interface StepCountObserver {
        fun onChanged(count: Int)
        fun onBinningDataChanged(binningCountList: List<StepBinningData>)
    }


    /**
     * Sums step_count per minute for one device over the local day that starts at startTime,
     * sorted by ascending time. The text after the first space of each binning key becomes the bin
     * label, and rows with a null key are skipped.
     */
    private fun readStepCountBinning(startTime: Long, deviceUuid: String) {

        val filter: HealthDataResolver.Filter = HealthDataResolver.Filter.eq("deviceuuid", deviceUuid)
        val request: HealthDataResolver.AggregateRequest = HealthDataResolver.AggregateRequest.Builder()
            .setDataType("com.samsung.health.step_count")
            .addFunction(HealthDataResolver.AggregateRequest.AggregateFunction.SUM, PROPERTY_COUNT, ALIAS_TOTAL_COUNT)
            .setTimeGroup(HealthDataResolver.AggregateRequest.TimeGroupUnit.MINUTELY, 1, "start_time", "time_offset", ALIAS_BINNING_TIME)
            .setLocalTimeRange("start_time", "time_offset", startTime, startTime + ONE_DAY)
            .setFilter(filter)
            .setSort(ALIAS_BINNING_TIME, HealthDataResolver.SortOrder.ASC)
            .build()

        try {
            mResolver.aggregate(request).setResultListener(object : HealthResultHolder.ResultListener<HealthDataResolver.AggregateResult> {
                override fun onResult(result: HealthDataResolver.AggregateResult) {
                    val binningCountList: MutableList<StepBinningData> = ArrayList<StepBinningData>()
                    result.use {
                        for (data in it) {
                            val key = data.getString(ALIAS_BINNING_TIME)
                            val count = data.getInt(ALIAS_TOTAL_COUNT)

                            if (key != null) {
                                // Keep only the time part of "date time"
                                val keys = key.split(" ".toRegex())
                                binningCountList.add(StepBinningData(keys[1], count))
                            }
                        }
                        mObserver?.onBinningDataChanged(binningCountList)
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Getting step binning data fails.", e)
        }
    }

    private fun printDayData(date: Long, totalCount: Int) {
        // Only a date equal to one of the seven UTC-midnight keys touches a ring and emits.
        if(ringList[date] != null && ringList[date]?.steps != totalCount) {
            // stepsOld takes the total from before this update, so when 5200 arrives for a ring
            // holding 4000, stepsOld becomes 4000.
            ringList[date]?.stepsOld = ringList[date]?.steps ?: 0
            ringList[date]?.steps = totalCount

            // The index sent is that of the day that changed.
            ringUpdate.onNext(ringList.keys.indexOf(date))
        }
    }

    /**
     * The time entry is always emitted and shows "--:--" for a null activity or zero minutes. Km
     * and heart rate are sent only when above zero. Kcal comes from activityDayData rather than
     * from the argument, and is sent only when its whole part is above zero, so 0.7 kcal is left
     * out.
     */
    private fun fillTodayDate(activity: ActivityByPeriod?) {
        val minTime = createTextFromTime(activity?.time?:0)
        dataListUpdate.onNext(UserActivityDataIndex(1, minTime))

        if((activity?.km?:0.0f) > 0.0f) {
            val km = createTextFromValue(activity?.km?:0.0f)
            dataListUpdate.onNext(UserActivityDataIndex(3, km))
        }

        if((activity?.heartRate?:0) > 0) {
            val pulse = createTextFromValue(activity?.heartRate?:0)
            dataListUpdate.onNext(UserActivityDataIndex(4, pulse))
        }

        if(activityDayData?.kcal?.toInt() ?: 0 > 0) {
            val kcal = createTextFromValue(activityDayData?.kcal?.toInt() ?: 0)
            dataListUpdate.onNext(UserActivityDataIndex(0, kcal))
        }

    }

    /**
     * Zero becomes "--", and any other integer is printed as is.
     */
    private fun createTextFromValue(newValue: Int) : String{
        return if(newValue == 0)
            "--"
        else
            newValue.toString()
    }

    /**
     * Zero becomes "--". Other values get two decimals in the default locale, so 3.456 becomes
     * "3.46" and 0.5 becomes "0.50".
     */
    private fun createTextFromValue(newValue: Float) : String{
        return if(newValue == 0.0f)
            "--"
        else{
            val format = DecimalFormat("#0.00")
            format.format(newValue)
        }
    }

    /**
     * Zero minutes become "--:--", and other values are formatted by createTimeHoursFromMinuts.
     */
    private fun createTextFromTime(newValue: Int) : String{
        return if(newValue == 0)
            "--:--"
        else
            createTimeHoursFromMinuts(newValue)
    }
}
