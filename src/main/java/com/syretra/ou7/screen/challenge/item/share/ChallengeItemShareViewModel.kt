/*
 * Sends the selected contacts as marathon invitations through the repository, then reports the
 * outcome through LiveData and the base class progress and error handling.
 */
package com.syretra.ou7.screen.challenge.item.share

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.challenge.item.ChallengeItemRepository

class ChallengeItemShareViewModel : BaseViewModel() {
    private val repository: ChallengeItemRepository = App.networkComponent.challengeItemRepository()
    /**
     * Set to true only after the invite request succeeds; nothing here ever posts false.
     */
    var onSuccess = MutableLiveData<Boolean>()

    /**
     * Progress goes on before the id check; with a null id no request is sent and
     * progress is cleared.
     */
    fun addMember(id: Int?, selectedContacts: List<UserBasicInformation>) {
        setProgress(true)
        id?.let {
            repository.inviteMembersToMarathon(
                it,
                selectedContacts,
                {
                    onSuccess.postValue(true)
                    setProgress(false)
                },
                ::onErrorWithInternetCheck
            )
        } ?: setProgress(false)
    }
}
