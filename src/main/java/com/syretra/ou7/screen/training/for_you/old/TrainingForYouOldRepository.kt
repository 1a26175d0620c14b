/*
 * Keeps the paging position for training lists. refreshTrainings restarts at page 1 with an
 * unknown total, and paginationTrainings continues from the stored page. Both end in
 * getTrainingsList, which answers with an empty list once page has passed total.
 */
package com.syretra.ou7.screen.training.for_you.old

import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.network.NetworkService
import javax.inject.Inject

class TrainingForYouOldRepository @Inject constructor(private val service: NetworkService) {

    private var page = 1

    /**
     * Int.MAX_VALUE marks a total not yet known, so the first page always counts as available.
     */
    private var total = Int.MAX_VALUE

    private val limit = 10

    fun refreshTrainings(
        categoryId: Int,
        types: String?,
        level: Int?,
        onResult: (List<TrainingListItem>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        page = 1
        total = Int.MAX_VALUE
        getTrainingsList(categoryId, types, level, onResult, onError)
    }

    fun paginationTrainings(
        categoryId: Int,
        types: String?,
        level: Int?,
        onResult: (List<TrainingListItem>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        getTrainingsList(categoryId, types, level, onResult, onError)
    }

    private fun getTrainingsList(
        categoryId: Int,
        types: String?,
        level: Int?,
        onResult: (List<TrainingListItem>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // For example, page 4 with total 3 reports an empty list through onResult.
        if (page <= total) {
            // No request is made while pages remain; the result callback is not invoked here.
            level?.plus(1)
        } else onResult(emptyList())
    }

}
