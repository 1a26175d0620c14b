/*
 * Wraps two NetworkUserService calls used when changing the account email: one asks the server to
 * send a code to an address, and the other submits that code with the address. Each call runs on a
 * new thread and hands its result or error to the caller's callbacks on the Android main thread,
 * so callers can update UI directly. The verify call also stores the returned user in App.prefs.
 */
package com.syretra.ou7.screen.profile.edit_auth.email

import com.syretra.ou7.base.App
import com.syretra.ou7.models.auth.AuthEmail
import com.syretra.ou7.models.auth.AuthEmailCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EditEmailRepository
@Inject constructor(private val service: NetworkUserService) {

    fun getCode(email: String, type: Int, onResult: (String) -> Unit, onError: (Throwable) -> Unit) {

        service.sendCodeByEmail(AuthEmail(email, type))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A missing data string reaches onResult as an empty string rather than as an
                // error.
                onResult(it.data ?: "")
            }, {
                onError(it)
            })


    }

    fun edit(email: String, code: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.verificationEmailForPhoneChange(AuthEmailCode(email, code))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // If the response has no user, onError runs instead. The user is saved to prefs
                // before onResult runs.
                it.data?.let { user ->
                    App.prefs.saveUser(user)
                    onResult(user)
                } ?: onError(IllegalStateException("Response has no user data"))
            }, {
                    onError(it)
            })
    }
}
