/*
 * Sends push-received reports to the server through the user network service.
 */
package com.syretra.ou7.screen.base

import com.syretra.ou7.models.push.PushReceived
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class PushRepository @Inject constructor(
        var service: NetworkUserService
) {
    // Reports a received push; the response and any error are ignored
    fun pushReceived(type: String, targetId: Int){
        // The request runs on a new thread with callbacks on the main thread. The returned
        // subscription is not kept, so the caller cannot cancel it.
        service.pushReceived(PushReceived(type, targetId)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {

                })
    }

}
