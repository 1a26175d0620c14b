/*
 * Fetches one custom training by id from NetworkService on a new thread and delivers the result to
 * the callbacks on the main thread.
 */
package com.syretra.ou7.screen.training.custom.history

import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class CustomTrainingHistoryRepository @Inject constructor(private val service: NetworkService){

    fun getCustomTraining(id: Int, onResult: (HistoryCustomTrainingItem) -> Unit, onError: (Throwable) -> Unit) {
        service.getCustomTraining(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.data?.let(onResult)
            }, { errorResponse ->
                onError(errorResponse)
            })
    }
}
