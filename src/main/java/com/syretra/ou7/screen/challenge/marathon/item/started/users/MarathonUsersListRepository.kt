/*
 * Fetches a marathon ladder from NetworkChallengeService on a new thread and wraps each returned
 * user in a MarathonStartedItemLadder bound to the item_marathon_top_list_v2 layout. The resulting
 * list is delivered on the main thread. A missing response, data or user list becomes an empty
 * list rather than an error, so only stream failures reach onError.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users

import android.annotation.SuppressLint
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MarathonUsersListRepository @Inject constructor(
    private val service: NetworkChallengeService
) {

    @SuppressLint("CheckResult")
    fun getMarathonUsers(
        marathonId: Int,
        onResult: (MutableList<MarathonStartedItemLadder>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The Disposable is not kept, so an in-flight fetch cannot be cancelled from here.
        service.getMarathonLadder(marathonId)
            .subscribeOn(Schedulers.newThread())
            .map {
                val list = mutableListOf<MarathonStartedItemLadder>()
                // A null or empty userList leaves list empty. For example, a ladder with zero
                // users calls onResult with an empty list.
                if (it?.data?.userList != null && it.data?.userList!!.isNotEmpty()) {
                    list.addAll(it?.data?.userList?.map { user ->

                        MarathonStartedItemLadder(R.layout.item_marathon_top_list_v2, user)
                    } ?: listOf())
                }
                list
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it != null)
                    onResult(it)
            }, {
                onError(it)
            })
    }
}
