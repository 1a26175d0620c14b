/*
 * Requests statistics for one moment from NetworkUserService and turns the response into a
 * StatisticDisplay for the statistic screen. The caller's millisecond timestamp is converted to
 * seconds before the request. The network call and the mapping run on a newly created thread, and
 * then the result or error is switched to the Android main thread. The mapping builds three lists
 * of five rows each, for year, month and week, and passes the weekday data through unchanged.
 * Callers get the outcome only through the two callbacks, so they must expect those to run later
 * on the main thread.
 */
package com.syretra.ou7.screen.statistic

import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.statistic.StatisticByPeriodDisplay
import com.syretra.ou7.models.statistic.StatisticDate
import com.syretra.ou7.models.statistic.StatisticDisplay
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.utils.createTimeHoursFromSecond
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class StatisticRepository @Inject constructor(private val service: NetworkUserService) {

    /**
     * date is expected in milliseconds; integer division by 1000 drops the sub-second part, so
     * 90500 becomes 90 before it is wrapped in StatisticDate.
     */
    fun getStatistic(date: Long, onResult: (StatisticDisplay) -> Unit, onError: (Throwable) -> Unit) {
        // subscribeOn makes both this request and the map below run on a fresh thread, while
        // observeOn later moves only the callbacks to the main thread, so the callbacks passed in
        // never run on the background thread.
        service.getStatistic(
            StatisticDate(date / 1000)
        )
            .subscribeOn(Schedulers.newThread())
            // Builds the year, month and week rows shown on the statistic screen
            .map {
                // Every period list keeps the same row order: steps, trainings, kilocalories,
                // active time, kilometres. When data or a period is missing, text rows fall back
                // to an empty string, the trainings count to "0" and active time to
                // createTimeHoursFromSecond(0), so each list still has five rows.
                val displayData = StatisticByPeriodDisplay(
                    listOf(
                        UserActivityData(
                            R.drawable.ic_statictic_steps_count,
                            it.data?.year?.shortStep ?: "",
                            R.string.wagov
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_trainig_count,
                            (it.data?.year?.trainings?.count ?: 0).toString(),
                            R.string.workouts
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_kcal,
                            it.data?.year?.shortKcal ?: "",
                            R.string.kaloriy
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_active_time,
                            createTimeHoursFromSecond(it.data?.year?.time?.toInt() ?: 0),
                            R.string.active_time
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_km,
                            it.data?.year?.shortKm ?: "",
                            R.string.kilometers
                        )
                    ),
                    listOf(
                        UserActivityData(
                            R.drawable.ic_statictic_steps_count,
                            it.data?.month?.shortStep ?: "",
                            R.string.wagov
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_trainig_count,
                            (it.data?.month?.trainings?.count ?: 0).toString(),
                            R.string.workouts
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_kcal,
                            it.data?.month?.shortKcal ?: "",
                            R.string.kaloriy
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_active_time,
                            createTimeHoursFromSecond(it.data?.month?.time?.toInt() ?: 0),
                            R.string.active_time
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_km,
                            it.data?.month?.shortKm ?: "",
                            R.string.kilometers
                        )
                    ),
                    listOf(
                        UserActivityData(
                            R.drawable.ic_statictic_steps_count,
                            it.data?.week?.shortStep ?: "",
                            R.string.wagov
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_trainig_count,
                            (it.data?.week?.trainings?.count ?: 0).toString(),
                            R.string.workouts
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_kcal,
                            it.data?.week?.shortKcal ?: "",
                            R.string.kaloriy
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_active_time,
                            createTimeHoursFromSecond(it.data?.week?.time?.toInt() ?: 0),
                            R.string.active_time
                        ),
                        UserActivityData(
                            R.drawable.ic_statictic_km,
                            it.data?.week?.shortKm ?: "",
                            R.string.kilometers
                        )
                    )
                )
                // The weekdays list is passed through as received and is null when data is null;
                // the third argument is always null here.
                StatisticDisplay(
                    displayData,
                    it.data?.weekdays,
                    null
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any error from the request or from the mapping skips this branch and reaches
                // onError instead, also on the main thread.
                it?.let {
                    onResult(it)
                }
            }, { errorResponse ->
                onError(errorResponse)
            })
    }
}
