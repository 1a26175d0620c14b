/*
 * Reports to the server that a banner was viewed. The request runs on a new thread, its result
 * arrives on the main thread, and both success and error are ignored.
 */
package com.syretra.ou7.screen.challenge.marathon.banner

import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MarathonDialogRepository @Inject constructor(
    private val service: NetworkUserService
) {
    fun congratulationsViewed(id: Int) {
        service.checkBannerViewed(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
            })
    }
}
