/*
 * Keeps the state for creating a challenge and sends it through AddChallengeRepository. The state
 * is a draft AddableMarathon, the member list and the cover list. Callers fill the draft with
 * fillAddableMarathon before calling addChallenge. Results are posted to LiveData, the progress
 * flag is cleared in each success callback, and failures go to onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.challenge.add_new

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.marathon.AddableMarathon
import com.syretra.ou7.models.marathon.MarathonCovers
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel

class AddChallengeViewModel : BaseViewModel() {

    private var repository: AddChallengeRepository = App.networkComponent.addChallengeRepository()

    var addingSuccess: MutableLiveData<MarathonItems?> = MutableLiveData(null)
    var covers: MutableLiveData<List<MarathonCovers>> = MutableLiveData()
    /**
     * Starts with one default UserBasicInformation, so the list is not empty before members are
     * added, and its phone also reaches invitedUsers.
     */
    var members: MutableLiveData<List<UserBasicInformation>> = MutableLiveData(listOf(UserBasicInformation()))
    var addableMarathon: AddableMarathon = AddableMarathon()

    fun addChallenge() {
        setProgress(true)
        repository.addChallenge(addableMarathon, {
            addingSuccess.postValue(it)
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun getCoverList() {
        setProgress(true)
        repository.getCoverList({
            covers.postValue(it)
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun getShareLink() {
        repository.getShareLink({
            // Storing the link on the draft makes a later addChallenge send it.
            addableMarathon.shortLink = it.link
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun fillAddableMarathon(name: String?, description: String?, typeDetails: String?, isPublic: Boolean) {
        addableMarathon.invitedUsers = members.value?.map {
            it.phone
        }
        addableMarathon.name = name
        addableMarathon.description = description
        addableMarathon.isPublic = isPublic
        // Null text stores 0, and "30" stores 30.
        addableMarathon.typeDetails.data = typeDetails?.toInt() ?: 0
    }
}
