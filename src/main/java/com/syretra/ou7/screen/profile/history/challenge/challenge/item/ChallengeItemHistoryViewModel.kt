/*
 * Loads one challenge through the repository and publishes it as LiveData, together with its
 * already ranked member list. It also tells the server when a challenge has been viewed. Failures
 * of either call go to onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge.item

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel

class ChallengeItemHistoryViewModel : BaseViewModel() {

    private var repository = App.networkComponent.challengeItemHistoryRepository()

    var challenge = MutableLiveData<ChallengeItems?>()
    var refreshMembers = MutableLiveData<MutableList<UserBasicInformation>>()


    fun getChallenge(
        id: Int
    ) {
        setProgress(true)
        repository.getChallenge(id, {
            challenge.postValue(it)
            // Assigning value directly works here because the repository delivers results on the
            // main thread.
            refreshMembers.value = it.users?.activeUsers?.toMutableList() ?: mutableListOf()

            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun userViewedStateDialog(
        id: Int
    ) {
        repository.userViewedChallenge(id, {
        }, {
            onErrorWithInternetCheck(it)
        })
    }

}
