/*
 * Invites the selected contacts to a marathon through the repository supplied by
 * App.networkComponent. The progress flag is turned on before the request, and a confirmed invite
 * posts true to onSuccess. Failures go to BaseViewModel's onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.share

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel

class MarathonItemShareViewModel : BaseViewModel() {

    private var repository =
        App.networkComponent.marathonItemShareRepository()

    /**
     * Only ever given true, so observers see a value only after a successful invite.
     */
    var onSuccess: MutableLiveData<Boolean> = MutableLiveData()


    fun addMember(id: Int?, selectedContacts: MutableList<UserBasicInformation>) {
        setProgress(true)
        // A null id skips the request and only clears the progress flag set just above.
        if (id != null)
            repository.inviteMembersToMarathon(
                id,
                selectedContacts,
                onResult = {
                    onSuccess.postValue(true)
                    setProgress(false)
                },
                onError = {
                    onErrorWithInternetCheck(it)
                }
            )
        else
            setProgress(false)
    }
}
