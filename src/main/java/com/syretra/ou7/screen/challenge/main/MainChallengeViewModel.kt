/*
 * Holds the challenge screen's list state as LiveData, filled by callbacks from the repository
 * taken from the app's network component. Challenge fetches merge invited and active items into
 * userChallenge and set emptyUserChallenge. Marathon fetches fill activeMarathon and
 * emptyActiveMarathon. Progress flags are set directly because the repository delivers results on
 * the main thread, and failures go to the base class's onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.challenge.main

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent

class MainChallengeViewModel : BaseViewModel() {

    private val repository: MainChallengeRepository =
        App.networkComponent.userChallengeRepository()

    var userChallenge = MutableLiveData<MutableList<ChallengeItems>>()
    /**
     * Null until the first challenge result arrives, so observers can tell "not yet loaded" apart
     * from an empty list.
     */
    var emptyUserChallenge = MutableLiveData<Boolean?>(null)
    var userChallengeLoaded = SingleLiveEvent<Boolean>()
    var activeMarathon = MutableLiveData<List<Marathon>>()
    /**
     * Starts true, so marathons count as empty before any response arrives.
     */
    var emptyActiveMarathon = MutableLiveData<Boolean>(true)
    var createNewChallengeTap = SingleLiveEvent<Boolean>()

    var progressChallenge: MutableLiveData<Boolean>? = MutableLiveData<Boolean>()
    var progressMarathon: MutableLiveData<Boolean>? = MutableLiveData<Boolean>()

    fun refreshChallengeIfNeeded() {
        // Refetches when the list is null or empty or the new-challenge badge count is positive.
        // For example, with 3 cached items and a badge of 0, only userChallengeLoaded fires and no
        // request is made.
        if (userChallenge.value.isNullOrEmpty() || App.prefs.newChallengeBadge > 0) {
            getChallengeList()
        } else {
            userChallengeLoaded.postValue(true)
        }
    }

    fun getChallengeList() {
        progressChallenge?.value = true
        repository.getChallengesList(
            onResult = { result ->
                val data = arrayListOf<ChallengeItems>()
                // Invited challenges are flagged and listed before the active ones
                data.addAll(result.challenges.invited.onEach {
                    // For example, 2 invited and 3 active challenges give a 5-item list whose
                    // first 2 items carry the flag, and emptyUserChallenge becomes false.
                    it.isInvaded = true
                })
                data.addAll(result.challenges.active)
                userChallenge.postValue(data)
                emptyUserChallenge.postValue(data.isEmpty())

                progressChallenge?.value = false
            },
            onError = {
                progressChallenge?.value = false
                onErrorWithInternetCheck(it)
            }
        )
    }

    fun getMarathonList() {
        progressMarathon?.value = true
        repository.getMarathonList(onResult = { result ->
            activeMarathon.postValue(result.toMutableList())
            emptyActiveMarathon.postValue(result.isEmpty())
            progressMarathon?.value = false
        },
            onError = {
                progressMarathon?.value = false
                onErrorWithInternetCheck(it)
            })
    }

    /**
     * Same merge as getChallengeList but leaves progressChallenge untouched.
     */
    fun refreshListWithoutProgress() {
        repository.getChallengesList(
            onResult = { result ->
                val data = arrayListOf<ChallengeItems>()
                data.addAll(result.challenges.invited.onEach {
                    it.isInvaded = true
                })
                data.addAll(result.challenges.active)
                userChallenge.postValue(data)
                emptyUserChallenge.postValue(data.isEmpty())
            },
            onError = {
                onErrorWithInternetCheck(it)
            }
        )
    }
}
