/*
 * Holds the new-challenge screen's state and drives its repository calls. A single mutable
 * addableChallenge is built up in place: getShareLink stores the link on it, fillAddableChallenge
 * copies the form fields and member phones onto it, and addChallenge sends it, so filling must
 * happen before addChallenge for those fields to be sent. Results are posted to LiveData and
 * progress is cleared on success; failures go to onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.AddableChallenge
import com.syretra.ou7.models.challenge.ChallengeCovers
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel

class AddChallengeViewModel : BaseViewModel() {

    private var repository = App.networkComponent.addChallengeRepository()

    /**
     * Stays null until the server returns the created challenge.
     */
    var addingSuccess = MutableLiveData<ChallengeItems?>(null)
    var covers: MutableLiveData<List<ChallengeCovers>> = MutableLiveData()
    /**
     * Starts with one default entry rather than an empty list.
     */
    var members: MutableLiveData<List<UserBasicInformation>> = MutableLiveData(listOf(UserBasicInformation()))
    var addableChallenge: AddableChallenge = AddableChallenge()

    fun addChallenge() {
        setProgress(true)

        repository.addChallenge(addableChallenge, {
            addingSuccess.postValue(it)
            setProgress(false)
        }, this::onErrorWithInternetCheck)
    }

    fun getCoverList() {
        setProgress(true)

        repository.getCoverList({
            covers.postValue(it)
            setProgress(false)
        }, this::onErrorWithInternetCheck)
    }

    fun getShareLink() {
        repository.getShareLink({
            // Only the link is kept on the challenge that addChallenge will later send.
            addableChallenge.shortLink = it.link
            setProgress(false)
        }, this::onErrorWithInternetCheck)
    }

    fun fillAddableChallenge(name: String?, description: String?, typeDetails: String?, isPublic: Boolean) {
        addableChallenge.apply {
            // Only members' phone numbers are sent as invitees; the placeholder entry (empty
            // phone) is left out. This is null while members holds no value.
            this.invitedUsers = members.value?.map { it.phone }?.filter { it.isNotEmpty() }
            this.name = name
            this.description = description
            this.isPublic = isPublic
            // Parsed as an Int: "30" gives 30, null gives 0, and non-numeric text throws
            // NumberFormatException.
            this.typeDetails.data = typeDetails?.toInt() ?: 0
        }
    }
}
