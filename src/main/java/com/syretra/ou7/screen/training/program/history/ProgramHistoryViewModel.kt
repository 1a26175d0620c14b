/*
 * Loads program history through ProgramHistoryRepository and exposes it as training, which starts
 * as an empty list. The progress flag is raised before each request.
 */
package com.syretra.ou7.screen.training.program.history

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.screen.base.BaseViewModel

class ProgramHistoryViewModel : BaseViewModel() {
    private val repository: ProgramHistoryRepository = App.networkComponent.programHistoryRepository()
    var training: MutableLiveData<List<CustomProgramTraining>> = MutableLiveData(ArrayList())

    fun getHistory() {
        setProgress(true)
        repository.getProgramHistory(
            onResult = {
                training.postValue(it as? MutableList<CustomProgramTraining>)
                setProgress(false)
                      },
            onError = { onErrorWithInternetCheck(it) }
        )
    }
}
