/*
 * Sends device registration requests through the injected user service, each subscribed on a new
 * thread, observed on the Android main thread, with both success and error ignored.
 */
package com.syretra.ou7.screen.training.custom.chooser

import com.syretra.ou7.base.App
import com.syretra.ou7.models.RequestAdditionalDeviceData
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.network.service.NetworkUserService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class AddDeviseRepository @Inject constructor(private val serviceUser: NetworkUserService) {

    fun registerDevice() {
        // Nothing is sent while App.prefs.fireBaseToken is null.
        if (App.prefs.fireBaseToken != null) {
            val data = RequestDeviceData()
            serviceUser.registerDevice(data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
        }
    }

    /**
     * Unlike the no-argument overload, this sends the caller's data without checking the stored
     * token.
     */
    fun registerDevice(data: RequestAdditionalDeviceData) {
        serviceUser.registerAdditionalDevice(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }
}
