/*
 * Wraps the challenge network service in callback-style calls. Each request subscribes on a new
 * thread and delivers its outcome on the Android main thread, to either onResult or onError.
 * getChallenge ranks the active users before handing back the challenge data. userViewedChallenge
 * sends a viewed flag for one challenge id.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge.item

import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.UserStateViewed
import com.syretra.ou7.network.service.NetworkChallengeService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class ChallengeItemHistoryRepository @Inject constructor(
    private val service: NetworkChallengeService
) {

    fun getChallenge(
        id: Int,
        onResult: (ChallengeItems) -> Unit,
        onError: (Throwable) -> Unit
    ) {

        service.getChallenge(id).subscribeOn(Schedulers.newThread())
            .map {
                // The list is sorted by result (highest first) before position is set, so position
                // is the rank after sorting. A null
                // user list becomes empty.
                it.data?.users?.activeUsers = it.data?.users?.activeUsers?.sortedByDescending { it.result }?.mapIndexed { index, userBasicInformation ->
                    userBasicInformation.position = index
                    // Each user gets a copy of the challenge's type, so it carries that type
                    // without a reference to the parent challenge.
                    userBasicInformation.resultType = it.data?.type
                    userBasicInformation
                } ?: emptyList()
                it.data
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                it?.let { it1 -> onResult(it1) }
            }) {
                onError(it)
            }

    }

    fun userViewedChallenge(
        id: Int,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The request body always sets viewed to true for the given id.
        val challenge = UserStateViewed(
            viewed = true,
            id = id
        )

        service.userStateViewed(challenge).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // onResult runs only for a non-null response, and the response itself is not
                // passed on.
                it?.let { it1 -> onResult() }
            }) {
                onError(it)
            }

    }

}
