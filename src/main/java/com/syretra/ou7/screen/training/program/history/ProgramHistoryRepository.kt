/*
 * Fetches custom program history from NetworkService on a new thread and normalizes each entry's
 * date. It then delivers either the list or the error on the Android main thread through the
 * supplied callbacks.
 */
package com.syretra.ou7.screen.training.program.history

import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class ProgramHistoryRepository @Inject constructor(var service: NetworkService) {


    fun getProgramHistory(
        onResult: (List<CustomProgramTraining>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.programHistory
            .subscribeOn(Schedulers.newThread())
            .map { response: BaseResponse<List<CustomProgramTraining>> ->
                // Dates arrive in seconds; convert them to milliseconds
                response.data?.map {
                    it.date = it.date?.times(1000)
                    it
                } ?: emptyList()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (list != null) {
                    onResult.invoke(list)

                }
            }, { error ->
                onError.invoke(error)
            })
    }

}
