/*
 * Reports client errors to ErrorNetworkService and logs only whether each send succeeded. A single
 * error and a list both go through setError(List), which sends one body holding the user ID, a
 * fixed version string and device info, and retries once. setErrorFromIntercector waits one
 * second, builds one API error entry from an HTTP code, a URL and the request and response text,
 * and sends it the same way but without a retry.
 */
package com.syretra.ou7.logger.logs

import android.util.Log
import com.google.gson.JsonObject
import com.syretra.ou7.base.App
import com.syretra.ou7.models.error.ErrorDevice
import com.syretra.ou7.models.error.ErrorLog
import com.syretra.ou7.models.error.ErrorLogBody
import com.syretra.ou7.network.service.ErrorNetworkService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ErrorLogRepository @Inject constructor(var service: ErrorNetworkService) {

    /**
     * Reported URLs are matched against this set exactly. A match gives the log an empty message
     * instead of the fixed fallback text.
     */
    var urls = setOf("user/activity/update",
            "user/training/history/spent_time",
            "user/training/check_broken",
            "training/benedicat_salva/system/",
            "training/benedicat_salva/custom/")

    /**
     * Wraps one error in a one-element list so both overloads share a single send path.
     */
    fun setError(error: ErrorLog) {
        setError(listOf(error))
    }

    /**
     * The whole list goes out as one body. On failure, the same list is sent again once.
     */
    fun setError(error: List<ErrorLog>) {
        val body = ErrorLogBody(App.prefs.userID, "3.5(67)",
                ErrorDevice(), error)

        // Schedulers.newThread starts a fresh thread for each call. The subscription is not kept,
        // so the request cannot be cancelled.
        service.setError(body)
                // resend the same errors after a failure
                .retry(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> Log.v("SET_ERROR", "SUCCESS") },
                        { e ->
                            Log.v("SET_ERROR", "ERROR ${e.message}")
                        })
    }

    fun setErrorFromIntercector(code: Int, url: String?, response: String?, request: String?) {
        // The dummy value exists only to carry the one-second delay. With no scheduler given,
        // delay emits on the computation scheduler, so map, flatMap and the logging all run off
        // the main thread.
        Single.just("")
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .map {
                    val json = JsonObject()
                    json.addProperty("code", code)
                    // Null arguments become empty strings, so all four properties always appear in
                    // the JSON.
                    json.addProperty("url", url ?: "")
                    json.addProperty("response", response ?: "")
                    json.addProperty("request", request ?: "")

                    // A null url never matches the set, so it gets the fallback text, while the
                    // last argument still turns it into an empty string.
                    val log = ErrorLog(2000, code, "API_ERROR_LAYOUT", if (urls.contains(url)) "" else "Что-то пошло не так", json, url
                            ?: "")
                    ErrorLogBody(App.prefs.userID, "3.5(67)",
                            ErrorDevice(), listOf(log))
                }.flatMap {
                    // Unlike setError(List), there is no retry here, so one failed send only logs
                    // the error.
                    service.setError(it)
                }
                .subscribe({ result -> Log.v("SET_ERROR", "SUCCESS") },
                        { error ->
                            Log.v("SET_ERROR", "ERROR ${error.message}")
                        })
    }
}
