/*
 * Loads the training filter options from the repository and keeps them in filters, with the first
 * level and first type already marked as checked. The field stays null until the request succeeds,
 * and failures go to the base class's error handler with its internet check.
 */
package com.syretra.ou7.screen.training.filter

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.screen.base.BaseViewModel

class TrainingFilterViewModel: BaseViewModel() {

    private val repository = App.networkComponent.trainingFilterRepository()

    /**
     * Callers read this field directly, since nothing notifies them when it is set.
     */
    var filters: Filters? = null

    fun getFilters() {
        // Preselect the first level and the first type
        val onResult: (Filters) -> Unit = {
            it.levels?.firstOrNull()?.isChecked = true
            it.types?.firstOrNull()?.isChecked = true
            filters = it
        }

        val onError: (Throwable)  -> Unit = {
            onErrorWithInternetCheck(it)
        }

        repository.getFilters(onResult, onError)
    }
}
