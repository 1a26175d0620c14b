/*
 * Keeps the complaint reasons and the success message as LiveData for the activity. Each request
 * turns progress on. On success it turns progress off and posts the result. Errors go to the base
 * class's internet-checking handler.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeComplain
import com.syretra.ou7.models.challenge.ChallengeComplainReason
import com.syretra.ou7.screen.base.BaseViewModel

class ChallengeComplainViewModel() : BaseViewModel() {
    private val repository = App.networkComponent.challengeComplainRepository()
    var reasonList = MutableLiveData<List<ChallengeComplainReason>>()
    var onSuccess = MutableLiveData<String>()
    var id: Int? = null

    fun setComplaintReason(challengeId: Int, type: Int, comment: String?) {
        setProgress(true)
        // The chosen reason's id goes in as the complaint type.
        val complain = ChallengeComplain(challengeId, type, comment)
        repository.setComplaintReason(complain, {
            setProgress(false)
            onSuccess.postValue(it)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun getComplaintReasonList() {
        setProgress(true)
        repository.getComplaintReasonList({
            setProgress(false)
            // postValue is used because the callback is handed to the repository, and postValue
            // may be called from any thread.
            reasonList.postValue(it)
        }, {
            onErrorWithInternetCheck(it)
        })
    }
}
