/*
 * Keeps the loaded program days in `trainingList` and tells the screen about changes through
 * LiveData. `getCustomProgram` replaces the list and fires `refreshTraining`. The history call
 * prepends days and the future call appends them, and each reports how many items it added.
 * `createdAt` is passed to the load and history requests.
 */
package com.syretra.ou7.screen.training.program

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.screen.base.BaseViewModel

class ProgramViewModel : BaseViewModel() {
    private val repository = App.networkComponent.programRepository()
    var emptyProgram = MutableLiveData<Boolean>(false)

    var mainOfProgram = MutableLiveData<Int>()
    /**
     * Starts at -1 and is passed unchanged to the repository unless a caller sets it.
     */
    var createdAt = -1

    var notifyList = MutableLiveData<Boolean>()
    var pagingTraining = MutableLiveData<Int>()
    var pagingTrainingFuture = MutableLiveData<Int>()
    var refreshTraining = MutableLiveData<Boolean>()
    var trainingList: MutableList<CustomProgramTraining> = ArrayList()

    var programs = MutableLiveData<CustomProgram>()

    fun getMainOfCustomProgram() {
        repository.getMainOfCustomProgram({
            mainOfProgram.value = it.countOfDoneTrainings
        }, ::onErrorWithInternetCheck)
    }

    fun getCustomProgram() {
        setProgress(true)
        repository.getCustomProgram(createdAt, {
            emptyProgram.postValue(false)
            // Replaces the list object, so later prepends and appends work on this new list.
            trainingList = it.toMutableList()
            refreshTraining.value = true
            setProgress(false)
        }, ::onErrorWithInternetCheck)
    }

    fun getCustomProgramHistory() {
        repository.getCustomHistoryProgram(createdAt, {
            // Prepending at index 0 shifts every existing item. For example, 7 new days move old
            // item 0 to index 7, and that count is published next.
            trainingList.addAll(0, it)
            pagingTraining.value = it.size
        }, ::onErrorWithInternetCheck)
    }

    fun getCustomProgramFuture() {
        // Sends up to the last 14 loaded days, or fewer if the list is shorter. This call passes
        // no error handler.
        repository.getCustomFutureProgram(trainingList.takeLast(14), {
            trainingList.addAll(it)
            pagingTrainingFuture.value = it.size
        })
    }

    fun completeProgram() {
        setProgress(true)
        // Only a successful delete marks the program empty.
        repository.deleteCustomProgram({
            emptyProgram.postValue(true)
            setProgress(false)
        }, ::onErrorWithInternetCheck)
    }
}
