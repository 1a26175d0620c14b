/*
 * Loads the user's marathon challenges from the user challenge repository and exposes them as
 * LiveData. Both loaders build one list with invited challenges first, each flagged with invaded,
 * followed by active ones. They then post that list, an emptiness flag and a one-shot loaded
 * event. refreshChallengeIfNeeded decides whether the cached list can be reused instead of
 * fetching again.
 */
package com.syretra.ou7.screen.challenge

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.marathon.MarathonChallengesResponse
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent

class MainChallengeViewModel : BaseViewModel() {

    private val repository = App.networkComponent.userChallengeRepository()

    var userMarathonLoaded = SingleLiveEvent<Boolean>()
    var userMarathon = MutableLiveData<List<MarathonItems>>()
    /**
     * Starts as null rather than false, so until the first successful load it reads as neither
     * empty nor non-empty.
     */
    var emptyUserMarathon = MutableLiveData<Boolean>(null)

    var activeMarathon = MutableLiveData<List<MarathonItems>>()
    var emptyActiveMarathon = MutableLiveData<Boolean>(true)

    var createNewChallengeTap = SingleLiveEvent<Boolean>()

    fun refreshChallengeIfNeeded() {
        // Reuses the cached list only when it has items and the new-challenge badge count is zero
        // or less. For example, 3 cached items with badge 0 just re-signal loaded, while badge 2
        // or an empty list triggers a fetch.
        if (!userMarathon.value.isNullOrEmpty() && prefs.newChallengeBadge <= 0) {
            userMarathonLoaded.postValue(true)
        } else {
            getMarathonList()
        }
    }

    fun getMarathonList() {
        setProgress(true)
        // Progress is cleared only in this success callback; failures are handed to
        // onErrorWithInternetCheck.
        repository.getMarathonList({ result: MarathonChallengesResponse ->

            val list = mutableListOf<MarathonItems>()

            list.addAll(result.challenges.invited.map {
                it.invaded = true
                return@map it
            })
            list.addAll(result.challenges.active)

            // postValue can be called from any thread and applies the value on the main thread.
            userMarathon.postValue(list)
            userMarathonLoaded.postValue(true)

            emptyUserMarathon.postValue(list.isEmpty())
            emptyActiveMarathon.postValue(true)

            setProgress(false)

        }, this::onErrorWithInternetCheck)
    }

    fun refreshListWithoutProgress() {
        // Same merge as getMarathonList, but it never shows or hides the progress indicator.
        repository.getMarathonList({ result: MarathonChallengesResponse ->

            val list = mutableListOf<MarathonItems>()

            list.addAll(result.challenges.invited.map {
                it.invaded = true
                return@map it
            })
            list.addAll(result.challenges.active)

            userMarathon.postValue(list)
            userMarathonLoaded.postValue(true)

            emptyUserMarathon.postValue(list.isEmpty())
            emptyActiveMarathon.postValue(true)

        }, this::onErrorWithInternetCheck)
    }

}
