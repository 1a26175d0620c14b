/*
 * Loads the training categories from the network service and passes them to callbacks. The request
 * runs on a new thread, and its results arrive on the Android main thread.
 */
package com.syretra.ou7.screen.training.program.chooser.category

import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProgramChooserCategoryRepository
    @Inject constructor(var service: NetworkService) {

    /* current page*/
    private var page = 0

    fun getTrainingCategory(onResult: (List<TrainingCategoryItem>) -> Unit, onError: (Throwable) -> Unit){
        // Always asks for page 0 with a size of 100, whatever the page field holds.
        service.getCustomProgramTrainingCategoryList(0, 100)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    page++
                    it.data?.data?.let {data -> onResult(data) }
                },
                { t: Throwable -> onError(t) }
            )
    }

}
