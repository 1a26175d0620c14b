/*
 * Wraps NetworkService calls for custom trainings in RxJava subscriptions and reports results
 * through callbacks instead of returning streams. Four of the seven methods subscribe on a
 * background scheduler and deliver callbacks on the Android main thread, while the three
 * log-saving methods handle threads differently. startCustomTraining and clearRestoredTraining
 * take no error callback and start the call again after each failure. The class keeps no state
 * beyond the injected service and returns no Disposable.
 */
package com.syretra.ou7.screen.training.custom.training

import com.syretra.ou7.models.training.CustomTrainingItemLog
import com.syretra.ou7.models.training.CustomTrainingItemLogItem
import com.syretra.ou7.models.training.CustomTrainingWeather
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CustomTrainingRepository @Inject constructor(
    private val service: NetworkService
) {
    fun saveCustomTraining(
        customTrainingItem: HistoryCustomTrainingItem,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A null response skips onResult without calling onError, so the caller gets no callback
        // at all.
        service.saveCustomTraining(customTrainingItem)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.let {
                    onResult.invoke()
                }
            }, { error ->
                onError.invoke(error)
            })
    }

    fun saveCustomTrainingLogInIO(
        id: Int,
        customTrainingItemLog: List<CustomTrainingItemLogItem>,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Subscribes on the io scheduler with no observeOn, so both callbacks run off the main
        // thread unless the service's Single switches threads itself; the list goes out as one
        // CustomTrainingItemLog body.
        service.saveCustomTrainingLogs(id, CustomTrainingItemLog(customTrainingItemLog))
            .subscribeOn(Schedulers.io())
            .subscribe ({ response ->
                response?.let {
                    onResult.invoke()
                }
            }, { error ->
                onError.invoke(error)
            })
    }


    fun saveCustomTrainingLog(
        id: Int,
        customTrainingItemLog: List<CustomTrainingItemLogItem>,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // No scheduler is set, so the request runs and the callbacks fire on whatever thread the
        // service's Single uses, or the calling thread if it uses none.
        service.saveCustomTrainingLogs(id, CustomTrainingItemLog(customTrainingItemLog))
            .subscribe ({ response ->
                response?.let {
                    onResult.invoke()
                }
            }, { error ->
                onError.invoke(error)
            })
    }

    fun saveCustomTrainingLog(
        single: Single<Int>,
        customTrainingItemLog: List<CustomTrainingItemLogItem>,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The log request is sent only after single emits the id; an error from either single or
        // the request goes to onError.
        single.flatMap { id ->
            service.saveCustomTrainingLogs(id, CustomTrainingItemLog(customTrainingItemLog))
        }.subscribe ({ response ->
            response?.let {
                onResult.invoke()
            }
        }, { error ->
            onError.invoke(error)
        })
    }

    fun startCustomTraining(
        customTrainingItem: HistoryCustomTrainingItem,
        onResult: (Int) -> Unit
    ) {
        // onResult gets userTrainingId only when both the response and its data are non-null.
        // Failures never reach the caller, and each one schedules a fresh call with the same
        // arguments, with no limit on attempts.
        service.startCustomTraining(customTrainingItem)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ response ->
                response?.let {
                    response.data?.let {
                        onResult.invoke(it.userTrainingId)
                    }
                }
            }, {
                // Retry five seconds after a failure
                Single.timer(5, TimeUnit.SECONDS).subscribe { _ -> startCustomTraining(customTrainingItem, onResult) }
            })
    }

    fun getRestoredCustomTraining(
        id: Int,
        onResult: (HistoryCustomTrainingItem) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // If data is null, neither callback runs.
        service.getRestoredCustomTraining(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.let {
                    it.data?.let {
                        onResult.invoke(it)
                    }
                }
            }, {
                onError.invoke(it)
            })
    }

    fun clearRestoredTraining(
        id: Int,
        weather: CustomTrainingWeather,
        onResult: () -> Unit
    ) {
        // The response value is ignored, and any success calls onResult.
        service.clearRestoredCustomTraining(id, weather)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult.invoke()
            }, {
                // Retry five seconds after a failure
                Single.timer(5, TimeUnit.SECONDS).subscribe { _ -> clearRestoredTraining(id, weather, onResult) }
            })
    }
}
