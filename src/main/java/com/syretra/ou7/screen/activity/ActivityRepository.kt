/*
 * Loads activity-screen data through two network services with RxJava, doing the work on a new
 * thread and calling back on the main thread. getActivity turns each day in the response into a
 * UserActivityUIByDate. Each one holds four stat tiles (kcal, active time, training time,
 * distance) and a merged training history listed newest first. getMain passes the main layout data
 * to onResult, and any stream error goes to onError. Both methods subscribe immediately and keep
 * no handle to the subscription.
 */
package com.syretra.ou7.screen.activity

import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.activity.UserActivityUIByDate
import com.syretra.ou7.models.main.LayoutMain
import com.syretra.ou7.models.training.HistoryTrainingItemBase
import com.syretra.ou7.models.training.HistoryTrainingItemCustom
import com.syretra.ou7.models.training.HistoryTrainingItemSystem
import com.syretra.ou7.network.service.MainNetworkService
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.utils.createTextFromValue
import com.syretra.ou7.utils.createTimeHoursFromSecond
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ActivityRepository @Inject constructor(var service: NetworkUserService,var mnService: MainNetworkService) {

    fun getActivity(date:Int, onResult: (List<UserActivityUIByDate>) -> Unit, onError: (Throwable) -> Unit) {
        service.getMainActivity(date)
            .subscribeOn(Schedulers.newThread())
            .map { response ->
                val data = response.data
                // Each response item becomes one day, carrying its names, step count and day
                // value.
                data?.map { item ->
                    UserActivityUIByDate(
                        item.longName,
                        item.shortName,
                        item.items.step,
                        item.day,
                        listOf(
                            UserActivityData(
                                R.drawable.ic_kcal_fire,
                                createTextFromValue(item.items.kcal.toInt()),
                                R.string.active_kcal
                            ),
                            UserActivityData(
                                R.drawable.ic_active_time,
                                createTimeHoursFromSecond(item.items.time.toInt()),
                                R.string.active_time
                            ),
                            UserActivityData(
                                R.drawable.ic_training_fire,
                                createTimeHoursFromSecond(item.items.trainings.time),
                                R.string.training_ou7
                            ),
                            UserActivityData(
                                R.drawable.ic_distance_locale,
                                item.items?.getShortKm() ?: "",
                                R.string.kilometers
                            )
                        ),
                        arrayListOf<HistoryTrainingItemBase>().apply {
                            // System and custom trainings go into one list, which is sorted by
                            // ascending date and then reversed. Dates 3, 1, 2 become 1, 2, 3 and
                            // then 3, 2, 1, newest first.
                            addAll(item.items.trainings.system.map { HistoryTrainingItemSystem(it) })
                            addAll(item.items.trainings.custom.map { HistoryTrainingItemCustom(it) })

                            if(this.size>1){
                                this.sortBy { it.date }
                            }
                            reverse()
                        }
                    )
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responses ->
                responses?.let(onResult)
            }, { t ->
                onError(t)
            })
    }

    /**
     * onResult runs only when both the response and its data are non-null; otherwise neither
     * callback fires.
     */
    fun getMain(onResult: (LayoutMain) -> Unit, onError: (Throwable) -> Unit) {
        mnService.getMain()
            .cache()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.let { response.data?.let { data -> onResult(data) } }
            }, { t ->
                onError(t)
            })
    }


}
