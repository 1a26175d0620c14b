/*
 * Wraps the user network service in callback-style calls for email sign-in: request a code, check
 * it, log in, then register the device. Each request is subscribed on a new thread, and its
 * callbacks run on the Android main thread. A correct code runs verify, then login, then
 * registerDevice, and ends in one onResult carrying the stored User. An HTTP 404 from the code
 * request or the login goes to openRegister instead of onError.
 */
package com.syretra.ou7.screen.launch.auth.email

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.auth.AuthEmail
import com.syretra.ou7.models.auth.AuthEmailCode
import com.syretra.ou7.models.auth.CodeSendResponse
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException

class AuthEmailRepository @Inject constructor(private val service: NetworkUserService) {
    fun getCode(
        email: String, type: Int,
        onResult: (String) -> (Unit),
        onError: (Throwable) -> (Unit),
        openRegister: () -> (Unit)
    ) {
        service.sendCodeByEmail(
            AuthEmail(
                email,
                type
            )
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response whose data is null reaches onResult as an empty string, not as an
                // error.
                onResult(it.data ?: "")
            }, {
                // Only an HttpException with status 404 goes to openRegister; every other HTTP
                // status and any non-HTTP failure goes to onError.
                if (it is HttpException && it.code() == 404) {
                    openRegister.invoke()
                } else {
                    onError(it)
                }
            })
    }

    fun verify(
        email: String,
        code: String,
        onResult: (User) -> (Unit),
        onError: (Throwable) -> (Unit),
        openRegister: () -> (Unit)
    ) {
        service.verificationEmail(AuthEmailCode(email, code))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only an explicit true passes. A null data object, a null code or false counts as
                // a wrong code, so an error log entry is written and a string-resource warning is
                // sent to onError.
                if (it.data?.code == true) {
                    login(email, code, onResult, onError, openRegister)
                } else {
                    App.errorLogCreator.loginEmailCode()
                    onError(UserWarningThrowable(R.string.you_entered_wrong_code))
                }
            }, {
                onError(it)
            })
    }

    private fun login(
        email: String, code: String,
        onResult: (User) -> (Unit),
        onError: (Throwable) -> (Unit),
        openRegister: () -> (Unit)
    ) {
        // Called only from verify after the code has been accepted; it takes the same email and
        // code pair.
        service.loginEmail(AuthEmailCode(email, code)).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // With no user in the response, onError is called.
                it.data?.let { u ->
                    App.prefs.saveUser(u)
                    // The user is saved to prefs before device registration starts, so it stays
                    // stored even though registration does not wait on any result.
                    registerDevice(u, onResult)
                } ?: onError(IllegalStateException("Login response has no user data"))
            }, {
                if (it is HttpException && it.code() == 404) {
                    openRegister.invoke()
                } else {
                    onError(it)
                }
            })
    }

    /**
     * Always ends in onResult(user): on success, on failure, or with no request at all when no
     * Firebase token is stored, so a failed device registration never stops the login.
     */
    fun registerDevice(user: User, onResult: (User) -> (Unit)) {
        if (App.prefs.fireBaseToken != null) {
            val body = RequestDeviceData()
            service.registerDevice(body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onResult(user)
                }, {
                    onResult(user)
                })
        } else {
            onResult(user)
        }
    }
}
