package com.syretra.ou7.screen.challenge.marathon.sponsor

import com.syretra.ou7.models.challenge.MarathonSponsor
import com.syretra.ou7.network.service.NetworkChallengeService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * Fetches one sponsor by id from the challenge service on a new thread and hands the result to
 * callbacks on the main thread. A response with no data calls neither callback, and a failure goes
 * to onError.
 */
class MarathonSponsorRepository @Inject constructor(
    private val service: NetworkChallengeService
) {

    fun getSponsor(
        id: Int,
        onResult: (MarathonSponsor) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.getSponsor(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.data?.let { onResult(it) }
            }, {
                onError(it)
            })
    }

}
