package com.syretra.ou7.screen.challenge.challenge.item.share

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemRepository

class ChallengeItemShareViewModel : BaseViewModel() {
    private var repository: ChallengeItemRepository = App.networkComponent.challengeItemRepository()

    var onSuccess = MutableLiveData<Boolean>()

    /**
     * Nothing is sent when id is null, and progress is cleared. On success, onSuccess gets true
     * and progress is cleared; failures go to onErrorWithInternetCheck.
     */
    fun addMember(id: Int?, selectedContacts: List<UserBasicInformation>) {
        setProgress(true)

        id?.let {
            repository.inviteMembersToChallenge(it, selectedContacts, {

                // postValue can be called from any thread.
                onSuccess.postValue(true)
                setProgress(false)

            }, ::onErrorWithInternetCheck)
        } ?: setProgress(false)
    }
}
