/*
 * Holds two paged history lists, challenge items and marathons, in LiveData that is filled from
 * ChallengeHistoryRepository callbacks. Pagination calls remove placeholder rows from the current
 * list, append the new page and repost it. Refresh calls first post an empty list and turn
 * progress on, then replace the list with the fetched page. All failures go to
 * onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.profile.history.challenge

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.profile.history.challenge.challenge.ChallengeHistoryRepository

class ChallengeHistoryViewModel : BaseViewModel() {

    private var repository: ChallengeHistoryRepository = App.networkComponent.challengeHistoryRepository()

    var history = MutableLiveData<MutableList<ChallengeItems>>()
    var historyMarathon = MutableLiveData<MutableList<Marathon>>()


    /**
     * Changes the list held in history in place and posts that same instance again. If nothing has
     * been posted yet, list is null, so the page is dropped and null is posted. Because of this, a
     * refresh should run first.
     */
    fun getChallengeHistory() {

        repository.paginationChallengeHistory(
            onResult = {
                val list = history.value
                // drop placeholder items before appending the next page
                list?.removeAll {
                    it.id == -1
                }
                list?.addAll(it)
                history.postValue(list)
            },
            onError = this::onErrorWithInternetCheck
        )
    }

    /**
     * The empty list is posted before the request, so the screen clears at once. On success the
     * result is copied into a new mutable list, which later pagination calls can append to.
     */
    fun refreshChallengeHistory() {
        history.postValue(ArrayList())
        setProgress(true)
        repository.refreshChallengeHistory(
            onResult = {
                history.postValue(it.toMutableList())
                setProgress(false)
            },
            onError = this::onErrorWithInternetCheck
        )
    }

    /**
     * Works like getChallengeHistory, but marathon placeholders are the entries whose id is null.
     */
    fun getMarathonHistory() {

        repository.paginationMarathonHistory(
            onResult = {
                val list = historyMarathon.value
                // drop placeholder items before appending the next page
                list?.removeAll {
                    it.id == null
                }
                list?.addAll(it)
                historyMarathon.postValue(list)
            },
            onError = this::onErrorWithInternetCheck
        )
    }

    fun refreshMarathonHistory() {
        historyMarathon.postValue(ArrayList())
        setProgress(true)
        repository.refreshMarathonHistory(
            onResult = {
                historyMarathon.postValue(it.toMutableList())
                setProgress(false)
            },
            onError = this::onErrorWithInternetCheck
        )
    }
}
