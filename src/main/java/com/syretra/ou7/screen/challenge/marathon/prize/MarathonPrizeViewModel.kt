/*
 * Loads a marathon prize into LiveData and lets the user apply to that marathon, turning the base
 * progress state on before each request.
 */
package com.syretra.ou7.screen.challenge.marathon.prize

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonPrize
import com.syretra.ou7.screen.base.BaseViewModel

class MarathonPrizeViewModel : BaseViewModel() {

    private var repository = App.networkComponent.marathonPrizeRepository()
    private var repositoryPreview = App.networkComponent.marathonStartedRepository()
    var tournamentId: Int? = null
    var rewardId: Int? = null
    var prize: MutableLiveData<MarathonPrize> = MutableLiveData()
    var isActive: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Stores both ids so applyMarathon can reuse tournamentId. Failures go to
     * onErrorWithInternetCheck, not to the success path that clears progress.
     */
    fun getPrize(tournamentId: Int,rewardId: Int) {
        this.tournamentId = tournamentId
        this.rewardId = rewardId
        setProgress(true)
        repository.getPrize(tournamentId,rewardId ,{
            prize.value = it
            setProgress(false)
        },::onErrorWithInternetCheck)
    }
    /**
     * Needs an earlier getPrize call to set tournamentId; if it is null, no request is sent. On
     * success, isActive becomes true.
     */
    fun applyMarathon() {
        setProgress(true)
        tournamentId?.let {
            repositoryPreview.applyMarathon(it,{
                isActive.value  = true
                setProgress(false)
            },{
                onErrorWithInternetCheck(it)
            })

        }
    }
}
