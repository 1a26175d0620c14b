/*
 * Holds the sponsor shown by the sponsor screen and loads it through the repository, turning the
 * base progress state on before the request.
 */
package com.syretra.ou7.screen.challenge.marathon.sponsor

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonSponsor
import com.syretra.ou7.screen.base.BaseViewModel

class MarathonSponsorViewModel : BaseViewModel()
{
    private var repository = App.networkComponent.marathonSponsorRepository()

    var sponsor = MutableLiveData<MarathonSponsor>()

    /**
     * Progress is cleared only on success, because the error path here does not call
     * setProgress(false).
     */
    fun getSponsor(id: Int) {
        setProgress(true)
        repository.getSponsor(
            id,
            {
                sponsor.value = it
                setProgress(false)
            },
            {
                onErrorWithInternetCheck(it)
            })
    }

}
