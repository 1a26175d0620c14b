/*
 * Loads a marathon's ladder entries into refreshMembers and runs a repeating 15-second timer that
 * calls a caller-supplied refresh action. The timer lives in interval. refreshLaddersStop disposes
 * it and resets the field, and onCleared calls refreshLaddersStop, so a later refreshLadders call
 * can start a fresh timer.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.screen.base.BaseViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MarathonUsersLisViewModel : BaseViewModel() {

    private var repository =
        App.networkComponent.marathonUsersListRepository()

    var refreshMembers: MutableLiveData<List<MarathonStartedItemLadder>> = MutableLiveData()

    var interval: Disposable? = null

    // Calls refresh every 15 seconds until stopped
    fun refreshLadders(refresh: () -> Unit) {
        // The null check makes repeated calls do nothing while a timer is running. The first tick
        // comes 15 seconds after subscribing, not at once.
        if (interval == null)
            // Observable.interval emits on RxJava's computation scheduler, so refresh runs off the
            // main thread.
            interval = Observable.interval(15, TimeUnit.SECONDS).subscribe {
                refresh()
            }
    }

    fun refreshLaddersStop() {
        interval?.dispose()
        interval = null
    }

    override fun onCleared() {
        super.onCleared()
        refreshLaddersStop()
    }

    fun getMarathonUsers(
        marathonId: Int
    ) {
        setProgress(true)
        repository.getMarathonUsers(
            marathonId,
            onResult = {
                setProgress(false)
                refreshMembers.value = it
            },
            onError = {
                onErrorWithInternetCheck(it)
            }
        )
    }
}
