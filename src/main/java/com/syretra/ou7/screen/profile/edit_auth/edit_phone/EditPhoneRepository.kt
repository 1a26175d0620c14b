/*
 * Wraps the two network calls of a phone change: sending the SMS code and verifying it. Each call
 * runs on a new thread, and its outcome is delivered to plain callbacks on the main thread.
 */
package com.syretra.ou7.screen.profile.edit_auth.edit_phone

import com.syretra.ou7.base.App
import com.syretra.ou7.models.auth.AuthPhone
import com.syretra.ou7.models.auth.AuthPhoneCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EditPhoneRepository @Inject constructor(
    private val service: NetworkUserService,
) {

    /**
     * `type` is passed through unchanged inside AuthPhone.
     */
    fun getCode(phone: String, type: Int, onResult: (String) -> Unit, onError: (Throwable) -> Unit) {
        service.sendSMS(AuthPhone(phone, type))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A missing data object or message reaches the caller as an empty string, not
                    // as an error.
                    onResult(it.data?.message.orEmpty())
                }, {
                    onError.invoke(it)
                })
    }

    /**
     * On success, the returned user is saved to App.prefs through phoneChanged before onResult
     * runs.
     */
    fun verifySMS(phone: String, code: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.verificationSMSForPhoneChange(AuthPhoneCode(phone, code))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When data is null, onError is invoked. Prefs are updated before
                    // onResult, so the caller sees the stored change.
                    it.data?.let { user ->
                        App.prefs.phoneChanged(user)
                        onResult.invoke(user)
                    } ?: onError.invoke(IllegalStateException("Empty verification response"))
                }, {
                    // Network and stream failures arrive here and go to onError unchanged.
                    onError.invoke(it)
                })
    }
}
