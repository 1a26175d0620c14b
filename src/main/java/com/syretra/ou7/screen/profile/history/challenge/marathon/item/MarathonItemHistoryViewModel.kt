/*
 * Holds the state for one marathon's history screen. getFullMarathon asks the repository for the
 * marathon and its members, publishes both through LiveData and copies the user's active flag into
 * isActive. createShareImage turns a prize into a share string and posts it to openShareDialog.
 * Progress is shown while a request runs, and onCleared stops the repository's ladder refresh when
 * the model is destroyed.
 */
package com.syretra.ou7.screen.profile.history.challenge.marathon.item

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemRepository
import com.syretra.ou7.utils.share.MarathonBeFitCreator
import com.syretra.ou7.utils.share.canShareDialog

class MarathonItemHistoryViewModel : BaseViewModel() {

    var id: Int? = null
    private val repository: MarathonItemRepository =
        App.networkComponent.marathonStartedRepository()

    var openShareDialog = MutableLiveData<String>()
    var isActive = MutableLiveData(false)
    var marathon = MutableLiveData<MarathonV2>()
    var refreshMembers = MutableLiveData<List<MarathonStartedItem>>()

    fun getFullMarathon(id: Int) {
        this.id = id
        setProgress(true)
        repository.getFullMarathon(id, { data, members ->
            marathon.value = data
            refreshMembers.value = members
            setProgress(false)
            // If data.users is null, isActive becomes null, not false.
            isActive.value = data.users?.isActive
        }, this::onErrorWithInternetCheck)
    }


    fun createShareImage(context: Context, marathonPrize: MarathonUserPrize?) {

        // The image is built whenever a prize is given; canShareDialog only decides whether
        // progress is shown first.
        if (canShareDialog && marathonPrize != null) {
            setProgress(true) // show progress
        }

        marathonPrize?.let {
            MarathonBeFitCreator().createShareImage(context, it, null, {
                // Here it is the string passed to the callback, which shadows the prize.
                openShareDialog.value = it
                setProgress(false)
            }, this::onError)
        }
    }


    override fun onCleared() {
        super.onCleared()
        repository.refreshLaddersStop()
    }
}
