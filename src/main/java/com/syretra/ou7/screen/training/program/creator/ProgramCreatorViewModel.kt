/*
 * Creates a custom program from the selected trainings through ProgramRepository and publishes the
 * result in programs. The progress state is switched on and off around the request.
 */
package com.syretra.ou7.screen.training.program.creator

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomProgramCreatorTraining
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.training.program.ProgramRepository

class ProgramCreatorViewModel : BaseViewModel() {
    private val repository: ProgramRepository = App.networkComponent.programRepository()

    var programs: MutableLiveData<CustomProgram> = MutableLiveData()
    var selected : List<CustomProgramCreatorTraining> = listOf()

    fun createProgram(selectedList: List<CustomProgramCreatorTraining>) {
        // selected is overwritten even for an empty list, but the request is only sent when at
        // least one training was chosen. An empty selection leaves programs and the progress state
        // untouched.
        selected = selectedList
        if(selectedList.isNotEmpty()){
            setProgress(true)
            repository.createCustomProgram(
                selectedList = selectedList,
                onResult = {
                    programs.value = it
                    setProgress(false)
                },
                onError = {
                    setProgress(false)
                    onErrorWithInternetCheck(it)
                }
            )
        }

    }


}
