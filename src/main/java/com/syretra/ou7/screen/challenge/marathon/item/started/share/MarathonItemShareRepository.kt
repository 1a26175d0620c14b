/*
 * Sends one batch invite for a marathon. The member objects are reduced to their ids and wrapped
 * in MarathonInvites. The request goes out through NetworkChallengeService on a new thread, and
 * the outcome comes back on the Android main thread to exactly one of the two callbacks.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.share

import android.annotation.SuppressLint
import com.syretra.ou7.models.challenge.MarathonInvites
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MarathonItemShareRepository@Inject constructor(
    private val service: NetworkChallengeService
) {

    /**
     * The subscription's Disposable is not kept, so this method offers no way to cancel a request
     * once it is sent.
     */
    @SuppressLint("CheckResult")
    fun inviteMembersToMarathon(
        id: Int,
        members: List<UserBasicInformation>,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // An empty members list still sends a request, carrying an empty id list.
        val ids = members.map { it.id }
        val invites = MarathonInvites(ids)

        service.inviteMembersToMarathon(id, invites).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response with null data is reported to the caller through onError.
                if (it?.data != null) {
                    onResult()
                } else {
                    onError(IllegalStateException("Response contains no data"))
                }
            }, { error -> onError(error) })


    }

}
