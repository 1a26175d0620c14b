/*
 * Runs the email sign-in calls to NetworkService: it requests a code, checks the code, logs in and
 * then registers the device. Each request is subscribed on a new thread, and its callbacks are
 * delivered on the Android main thread. A successful verify calls login, and a successful login
 * calls registerDevice, so a caller of verify gets onResult only at the end of that chain. An HTTP
 * 404 from the code request or the login goes to openRegister instead of onError.
 */
package com.syretra.ou7.screen.auth.email

import com.syretra.ou7.R
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.auth.AuthEmail
import com.syretra.ou7.models.auth.AuthEmailCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException

class AuthEmailRepository @Inject constructor(

    private val service: NetworkService
) {

    /**
     * A null response data is passed on as an empty string. Only an HttpException with code 404 is
     * routed to openRegister; every other failure reaches onError unchanged.
     */
    fun getCode(email: String, type: Int, onResult: (String) -> Unit, onError: (Throwable) -> Unit, openRegister: () -> Unit) {
        service.sendCodeByEmail(AuthEmail(email, type))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        onResult(response.data ?: "")
                    },
                    {
                        if (it is HttpException && it.code() == 404) {
                            openRegister()
                        } else {
                            onError(it)
                        }
                    }
                )
    }

    /**
     * The login proceeds only when data is present and its code flag is true. Null data or a false
     * flag becomes a wrong-code warning. This call has no 404 branch of its own; only login's
     * failure handler checks for 404.
     */
    fun verify(email: String, code: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit, openRegister: () -> Unit) {
        service.verificationEmail(AuthEmailCode(email, code))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.data != null && response.data?.code == true) {
                        login(email, code, onResult, onError, openRegister)
                    } else {
                        onError(UserWarningThrowable(R.string.you_entered_wrong_code))
                    }
                },
                {
                    onError(it)
                }
            )
    }

    /**
     * Sends the same email and code that verify just checked.
     */
    private fun login(email: String, code: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit, openRegister: () -> Unit) {
        service.loginEmail(AuthEmailCode(email, code))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    response.data?.let {
                        // The user is saved before device registration, so it stays stored even if
                        // registration fails.
                        prefs.saveUser(it)
                        registerDevice(it, onResult)
                    } ?: onError(IllegalStateException("Login response has no user data"))
                },
                {
                    if (it is HttpException && it.code() == 404) {
                        openRegister()
                    } else {
                        onError(it)
                    }
                }
            )
    }

    /**
     * Calls onResult with the given user exactly once on every path. With no stored token it calls
     * onResult at once. Otherwise it calls onResult after registration, whether registration
     * succeeds or fails, so a registration error never blocks sign-in.
     */
    fun registerDevice(user:User, onResult: (User) -> Unit) {
        prefs.getFireBaseToken()?.let {
            val data = RequestDeviceData()
            service.registerDevice(data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onResult(user) },
                    { onResult(user) }
                )
        } ?: onResult(user)
    }
}
