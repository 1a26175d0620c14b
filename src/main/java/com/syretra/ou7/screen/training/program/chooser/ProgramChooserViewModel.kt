/*
 * Holds the chooser's training list as LiveData and loads it through the repository, showing
 * progress while the request runs.
 */
package com.syretra.ou7.screen.training.program.chooser

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseViewModel

class ProgramChooserViewModel : BaseViewModel() {
        /**
         * Taken from the app's network component, which builds the repository with its network
         * service.
         */
        private val repository = App.networkComponent.programChooserRepository()
        var trainingList = MutableLiveData<List<TrainingListItem>>()
        fun getAllTraining(categoryId: Int) {
            setProgress(true)
            repository.getTrainings(
                categoryId,
                {
                    setProgress(false)
                    trainingList.postValue(it)
                },
                {
                    // Only the success path clears progress here; failures are passed to
                    // onErrorWithInternetCheck.
                    onErrorWithInternetCheck(it)
                },
            )
        }
}
