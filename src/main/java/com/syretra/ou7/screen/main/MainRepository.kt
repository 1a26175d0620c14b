/*
 * Runs NetworkService requests for training history and restored trainings, then reports the
 * results through callbacks instead of returning streams. Each call subscribes on a new thread and
 * delivers on the Android main thread. A success calls onResult only when both the response and
 * its data are non-null, and otherwise it does nothing. Error handling differs by method: some
 * forward only HTTP 401, one forwards every error, and the two clear methods forward 401 but
 * resend any other failure every five seconds.
 */
package com.syretra.ou7.screen.main

import com.syretra.ou7.models.training.CustomTrainingWeather
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryTrainingsTimes
import com.syretra.ou7.models.training.RestoredTrainingId
import com.syretra.ou7.network.service.NetworkService
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import retrofit2.HttpException

class MainRepository @Inject constructor(
    var service: NetworkService,
    private val  serviceUser: NetworkUserService
) {

    /**
     * A failure that is not a 401 calls neither callback, so the caller gets no response at all.
     */
    fun getTrainingTime(onResult: (HistoryTrainingsTimes) -> Unit, onError: (Throwable) -> Unit){
        service.getTrainingTime().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    it.data?.let {
                        onResult(it)
                    }
                }
            }, {
                // The safe cast yields null for non-HTTP errors such as network I/O failures, so
                // those never reach onError.
                if ((it as? HttpException)?.code() == 401) {
                    onError(it)
                }
            })
    }

    fun haveRestoredTraining(onResult: (RestoredTrainingId) -> Unit, onError: (Throwable) -> Unit){
        service.haveRestoredTraining().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    it.data?.let {
                        onResult(it)
                    }
                }
            }, {
                if ((it as? HttpException)?.code() == 401) {
                    onError(it)
                }
            })
    }

    /**
     * Success is ignored, and no result callback exists.
     */
    fun clearRestoredSystemTraining(id: Int, onError: (Throwable) -> Unit){
        service.clearRestoredSystemTraining(id).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                // Any failure other than 401 re-sends the same request five seconds later. This
                // repeats until the request succeeds or returns 401.
                if ((it as? HttpException)?.code() == 401) {
                    onError(it)
                } else {
                    // The timer runs on RxJava's default computation scheduler. The recursive call
                    // subscribes again on a new thread.
                    Single.timer(5, TimeUnit.SECONDS).subscribe { _ -> clearRestoredSystemTraining(id, onError) }
                }
            })
    }

    fun getRestoredCustomTraining(id: Int, onResult: (HistoryCustomTrainingItem) -> Unit, onError: (Throwable) -> Unit){
        service.getRestoredCustomTraining(id).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    it.data?.let {
                        onResult(it)
                    }
                }
            }, {
                // Every error is forwarded, including non-HTTP ones and codes other than 401.
                onError(it)
            })
    }

    /**
     * onResult is passed into every retry, so it fires once, on whichever attempt succeeds.
     */
    fun clearRestoredCustomTraining(id: Int, weather: CustomTrainingWeather, onResult: () -> Unit, onError: (Throwable) -> Unit){
        service.clearRestoredCustomTraining(id, weather).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult()
            }, {
                if ((it as? HttpException)?.code() == 401) {
                    onError(it)
                } else {
                    // Each retry reuses the same id, weather and callbacks, with no limit on
                    // attempts. It stops only on success or a 401.
                    Single.timer(5, TimeUnit.SECONDS).subscribe { _ -> clearRestoredCustomTraining(id, weather, onResult, onError) }
                }
            })
    }

}
