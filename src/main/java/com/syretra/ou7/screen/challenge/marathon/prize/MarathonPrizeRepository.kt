/*
 * Fetches one marathon prize by tournament and reward id and hands it back through callbacks on
 * the Android main thread.
 */
package com.syretra.ou7.screen.challenge.marathon.prize

import com.syretra.ou7.models.challenge.MarathonPrize
import com.syretra.ou7.network.service.NetworkChallengeService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class MarathonPrizeRepository @Inject constructor(

    private val service: NetworkChallengeService
) {

    fun getPrize(
        tournamentId: Int,
        rewardId: Int,
        onResult: (MarathonPrize) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The request runs on a new thread. If the response or its data is null, neither callback
        // is called, so the caller gets no result and no error.
        service.getPrize(tournamentId,rewardId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.data?.let {
                    onResult(it)
                }
            }, { t ->
                onError(t)
            })
    }
}
