/*
 * Fetches training categories from NetworkService ten per page, tracking the next page number and
 * the last page the server reports. refreshCategory restarts from page 1, while paginationCategory
 * continues from the stored page. Results are delivered on the Android main thread.
 */
package com.syretra.ou7.screen.training.category

import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TrainingCategoryRepository @Inject constructor(private val service: NetworkService) {

    private var page = 1
    /**
     * Starting at Int.MAX_VALUE lets the first request run before the real last page is known.
     */
    private var total = Int.MAX_VALUE
    private val limit = 10
    private var request: Disposable? = null

    fun refreshCategory(onResult: (List<TrainingCategoryItem>) -> Unit, onError: (Throwable) -> Unit) {
        request?.dispose()
        page = 1
        total = Int.MAX_VALUE
        getTrainingsList(onResult, onError)
    }


    fun paginationCategory(onResult: (List<TrainingCategoryItem>) -> Unit, onError: (Throwable) -> Unit) {
        // Skips the call while the stored request is still active; a null request means none has
        // been made yet.
        if (request?.isDisposed == false) return
        getTrainingsList(onResult, onError)
    }

    private fun getTrainingsList(onResult: (List<TrainingCategoryItem>) -> Unit, onError: (Throwable) -> Unit) {
        val pageValue = page
        // Example: once a response reports lastPage 3, pages 1 to 3 are fetched, and a fourth call
        // returns an empty list without any network call.
        if (pageValue <= total) {
            request = service.getTrainingCategoryList(pageValue, limit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    page += 1
                    total = it.data?.lastPage ?: 1
                    // A response without a data list reports an empty list.
                    onResult(it.data?.data ?: emptyList())

                }, {
                    onError(it)
                })

        } else {
            onResult(emptyList())
        }
    }

}
