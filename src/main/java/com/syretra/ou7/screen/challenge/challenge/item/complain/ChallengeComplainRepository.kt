/*
 * Wraps the two challenge-complaint network calls. Each call subscribes on a new thread and
 * delivers its result on the Android main thread. Results are passed on only when the response's
 * data is non-null, so a null payload calls neither callback.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain

import com.syretra.ou7.models.challenge.ChallengeComplain
import com.syretra.ou7.models.challenge.ChallengeComplainReason
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ChallengeComplainRepository @Inject constructor(
    private val service: NetworkChallengeService
) {
    fun getComplaintReasonList(
        onResult: (List<ChallengeComplainReason>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.getChallengeComplainReasonList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // When data is null, nothing reaches the caller, including any error.
                    it.data?.let {
                        onResult(it)
                    }
                },
                {
                    onError(it)
                }
            )
    }

    /**
     * On success, passes on the response's string data, which the view model posts as its success
     * message.
     */
    fun setComplaintReason(
        complain: ChallengeComplain,
        onResult: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.setChallengeComplainReason(complain)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    it.data?.let {
                        onResult(it)
                    }
                },
                {
                    onError(it)
                }
            )
    }
}
