/*
 * Holds the training history for the screen and a parallel list of custom items, both fed by
 * TrainingHistoryRepository. loadHistory shows progress, restarts from page 1 and replaces both
 * lists. pagingHistory appends the next page to both lists without showing progress.
 */
package com.syretra.ou7.screen.profile.history.training

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseViewModel

class TrainingHistoryViewModel : BaseViewModel() {
    private var repository: TrainingHistoryRepository =
        App.networkComponent.trainingHistoryRepository()

    var history = MutableLiveData<List<HistoryTrainingItem>>()
    var historyCustom = mutableListOf<HistoryCustomTrainingItem>()

    fun loadHistory() {
        setProgress(true)
        repository.getTrainingHistory({
            history.value = it.listItems
            historyCustom = it.listCustom.toMutableList()

            setProgress(false)
        }, {
            setProgress(false)
            onErrorWithInternetCheck(it)
        })
    }

    fun pagingHistory() {
        repository.pagingHistory({
            // Appending the same page to both lists keeps their indices aligned with each other.
            val list = history.value?.toMutableList()
            list?.addAll(it.listItems)
            history.value = list

            historyCustom.addAll(it.listCustom)
        }, {
            onErrorWithInternetCheck(it)
        })
    }
}
