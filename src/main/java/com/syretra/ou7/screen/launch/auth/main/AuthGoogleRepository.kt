/*
 * Logs in to the backend with a Google account id and email, saves the returned user to prefs, and
 * then registers the device. Requests run on a new thread, and results are observed on the main
 * thread, so every callback can touch the UI. A 404 response means the account is unknown and
 * triggers openRegister instead of onError.
 */
package com.syretra.ou7.screen.launch.auth.main

import com.syretra.ou7.base.App
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.auth.AuthId
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException

class AuthGoogleRepository @Inject constructor(
    private val service: NetworkUserService
) {
    fun login(
        id: String,
        email: String?,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit,
        openRegister: () -> Unit
    ) {
        service.loginSocial(AuthId(id, email))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A success response without user data is reported through onError rather than
                // ignored.
                it.data?.let { user ->
                    App.prefs.saveUser(user)
                    registerDevice(user, onResult)
                } ?: onError(IllegalStateException("Login response has no user data"))
            }, { error ->
                // an unknown account has to be registered first
                if (error is HttpException && error.code() == 404) {
                    openRegister()
                } else {
                    onError(error)
                }
            })
    }

    private fun registerDevice(
        user: User,
        onResult: (User) -> Unit
    ) {
        // Device registration runs only when a Firebase token is stored. Both its success and its
        // failure deliver onResult, so a failed registration never blocks the login.
        if (App.prefs.fireBaseToken != null) {
            service.registerDevice(RequestDeviceData())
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
