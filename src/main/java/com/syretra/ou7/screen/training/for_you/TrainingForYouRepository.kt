/*
 * Fetches the training list of one category from the network service, optionally narrowed by a
 * types string and a level, and passes the result or the error to callbacks from the caller. The
 * request runs on a new thread and both callbacks run on the Android main thread.
 */
package com.syretra.ou7.screen.training.for_you

import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TrainingForYouRepository @Inject constructor(private val service: NetworkService){

    /**
     * Forwards its arguments unchanged to getTrainingsList.
     */
    fun refreshTrainings(categoryId: Int, types: String?, level: Int?, onResult: (List<TrainingListItem>) -> Unit, onError: (Throwable) -> Unit) {
        getTrainingsList(categoryId, types, level, onResult, onError)
    }

    /**
     * A null types value is sent as an empty string, and each error reaches onError unchanged.
     */
    private fun getTrainingsList(categoryId: Int, types: String?, level: Int?, onResult: (List<TrainingListItem>) -> Unit, onError: (Throwable) -> Unit) {
        // Level 0 means no level filter
        service.getTrainingList(categoryId, types ?: "", (if (level == 0) null else level))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null data or trainings gives an empty list, so the progress still ends.
                onResult(it.data?.trainings ?: emptyList())
            }, {
                onError(it)
            })
    }
}
