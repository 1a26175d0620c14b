/*
 * Wraps the network challenge service's two requests in callback form. Each call subscribes on a
 * new thread and delivers its result or error on the Android main thread, so callers can update UI
 * state directly from the callbacks.
 */
package com.syretra.ou7.screen.challenge.main

import com.syretra.ou7.models.challenge.ChallengesResponse
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MainChallengeRepository @Inject constructor(
    private val service: NetworkChallengeService,
) {

    fun getChallengesList(
        onResult: (challenges: ChallengesResponse) -> Unit,
        onError: (throwable: Throwable) -> Unit
    ) {
        // Only a non-null response.data reaches onResult. A null body completes without calling
        // either callback, while request or parsing errors go to onError.
        service.getChallenges()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe(
                { response ->
                    response.data?.let(onResult)
                },
                { throwable ->
                    onError(throwable)
                }
            )
    }

    fun getMarathonList(
        onResult: (challenges: List<Marathon>) -> Unit,
        onError: (throwable: Throwable) -> Unit
    ) {
        // Unwraps two nested data levels. If the response or either level is null, neither
        // callback is called.
        service.getMarathonList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe(
                { response ->
                    response?.data?.data?.let(onResult)
                },
                { throwable ->
                    onError(throwable)
                }
            )
    }
}
