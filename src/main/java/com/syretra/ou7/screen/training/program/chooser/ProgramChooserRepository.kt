/*
 * Loads one category's trainings from the network service and reshapes them into a flat list for
 * the chooser. Each training gets the requested category id, and trainings are grouped by level 1,
 * 2 and 3. Each non-empty group is led by a header item that has a name resource and a level but
 * no id. The request runs on a new thread, and results and errors are delivered on the main thread
 * through the two callbacks.
 */
package com.syretra.ou7.screen.training.program.chooser

import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProgramChooserRepository @Inject constructor(var service: NetworkService) {
    private var page = 0
    fun getTrainings(
        categoryId: Int,
        onResult: (List<TrainingListItem>) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        service.getTrainingList(categoryId, "", null).subscribeOn(Schedulers.newThread()).observeOn(
                AndroidSchedulers.mainThread()
            ).map {
                // Group trainings by level, each non-empty group preceded by a header item
                mutableListOf<TrainingListItem>().apply {
                    // If data or trainings is null, map is null, all three checks fail and the
                    // result is an empty list; levels other than 1 to 3 are dropped.
                    val map = it.data?.trainings?.onEach { item -> item.categoryId = categoryId }?.groupBy { item -> item.level }
                    if (!map?.get(1).isNullOrEmpty()) {
                        add(TrainingListItem(nameId = R.string.initial_level_preparation, level = 1))
                        addAll(map?.get(1)!!)
                    }
                    if (!map?.get(2).isNullOrEmpty()) {
                        add(TrainingListItem(nameId = R.string.middle_level_preparation, level = 2))
                        addAll(map?.get(2)!!)
                    }
                    if (!map?.get(3).isNullOrEmpty()) {
                        add(TrainingListItem(nameId = R.string.high_level_preparation, level = 3))
                        addAll(map?.get(3)!!)
                    }
                }
            }.subscribe(
                {
                    page++
                    onResult(it)
                },
                {
                    onError(it)
                },
            )
    }
}
