/*
 * Fetches the training filters from NetworkService on a new thread and delivers the result on the
 * Android main thread through two callbacks.
 */
package com.syretra.ou7.screen.training.filter

import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TrainingFilterRepository @Inject constructor(private val service: NetworkService) {

    fun getFilters(
        onResult: (filters: Filters) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        // Only a response with non-null data reaches onResult; null data triggers neither
        // callback, and errors go to onError.
        service.getFilters()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    response.data?.also {
                        onResult.invoke(it)
                    }
                },
                { error ->
                    onError.invoke(error)
                }
            )
    }
}
