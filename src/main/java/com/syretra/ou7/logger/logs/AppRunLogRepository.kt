/*
 * Sends app-launch and button-click records to ErrorNetworkService as fire-and-forget requests.
 * Both methods build a body from the current user ID, a fixed version string and a fresh
 * ErrorDevice. Each call runs on the IO scheduler, is observed on the main thread, and ignores
 * both its result and any error.
 */
package com.syretra.ou7.logger.logs

import com.syretra.ou7.base.App
import com.syretra.ou7.models.error.AppRunLogBody
import com.syretra.ou7.models.error.ButtonLog
import com.syretra.ou7.models.error.ButtonLogBody
import com.syretra.ou7.models.error.ErrorDevice
import com.syretra.ou7.network.service.ErrorNetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject

class AppRunLogRepository @Inject constructor(var service: ErrorNetworkService){

    fun setAppRun(){
        // The timestamp is in whole seconds: Date().time is in milliseconds, so 5500 ms / 1000
        // gives 5 because integer division drops the remainder.
        service.setAppRun(AppRunLogBody(App.prefs.userID, "3.5(67)",
                ErrorDevice(), (Date().time / 1000)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                }, { error ->
                })
    }

    /**
     * Unlike setAppRun, the body carries the given button in place of a timestamp. Failures are
     * swallowed silently, so a lost click is never reported.
     */
    fun setButtonClick(button: ButtonLog) {
        service.setButtonClick(ButtonLogBody(App.prefs.userID, "3.5(67)",
                ErrorDevice(),  button))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                }, { error ->
                })
    }
}
