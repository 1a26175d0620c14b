/*
 * Turns on the progress state, asks the repository for categories, then turns progress off and
 * posts the list to the LiveData the activity observes.
 */
package com.syretra.ou7.screen.training.program.chooser.category

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.screen.base.BaseViewModel

class ProgramChooserCategoryViewModel: BaseViewModel() {

    private val repository = App.networkComponent.programChooserCategoryRepository()
    var trainingListItem = MutableLiveData<List<TrainingCategoryItem>>()

    fun getAllTrainingByCategory(){
        setProgress(true);
        repository.getTrainingCategory({
            setProgress(false);
            // postValue can be called from any thread, and the observers receive the value on the
            // main thread.
            trainingListItem.postValue(it)
        }, {
            // On error, progress is not turned off here; the error goes to the base class's
            // internet-aware handler.
            onErrorWithInternetCheck(it)
        })
    }

}
