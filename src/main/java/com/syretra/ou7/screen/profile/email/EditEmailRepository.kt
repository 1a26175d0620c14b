/*
 * Wraps two network calls for the email change: sending a code to an address, then verifying that
 * address with the code. Each call runs on a new thread and delivers its result or error on the
 * Android main thread through the given callbacks, so callers may update views directly.
 */
package com.syretra.ou7.screen.profile.email

import com.syretra.ou7.base.getPrefs
import com.syretra.ou7.models.auth.AuthEmail
import com.syretra.ou7.models.auth.AuthEmailCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EditEmailRepository @Inject constructor(
        private val service: NetworkService
) {

    fun getCode(email: String, type: Int, onResult: (String) -> Unit, onError: (Throwable) -> Unit) {
        service.sendCodeByEmail(AuthEmail(email, type))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onResult(response.data ?: "") },
                        { response -> onError(response) }
                )
    }

    /**
     * On success the returned user is stored in preferences before onResult runs, so the stored
     * user is already updated when the callback fires; a response without data goes to onError as
     * an IllegalStateException.
     */
    fun edit(email: String, code: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.verificationEmailForPhoneChange(AuthEmailCode(email, code))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            response.data?.let {
                                getPrefs().saveUser(it)
                                onResult(it)
                            } ?: onError(IllegalStateException("Empty response data"))
                        },
                        { response -> onError(response) }
                )
    }

}
