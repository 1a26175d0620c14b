/*
 * Sends a sign-up request through NetworkService for one of several sign-up routes, stores the
 * returned user in prefs, then may register the device before handing the user back. Each request
 * runs on a new thread, and its callbacks arrive on the Android main thread. The four register
 * methods share one path. A response with user data goes to prefs.saveUser, then to
 * registerDevice, which calls onResult. A response with null data, or a failed request, goes to
 * onError instead. getTempHttp fetches the terms page as a string for the current languageCode.
 */
package com.syretra.ou7.screen.auth.register

import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.user.RegisterUser
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.NetworkService
import com.syretra.ou7.utils.languageCode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RegisterRepository @Inject constructor(
    private val service: NetworkService
) {

    fun registerFromGoogle(
        register: RegisterUser,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.registerSocial(register)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let {
                    // The user is saved before device registration, so prefs already holds it when
                    // onResult runs, even if the device call fails.
                    prefs.saveUser(it)
                    registerDevice(it, onResult)
                } ?: onError(IllegalStateException("Register response has no user data"))
            }, {
                onError(it)
            })
    }

    fun registerFirebase(
        registerUser: RegisterUser,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.registerFirebase(registerUser)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let {
                    prefs.saveUser(it)
                    registerDevice(it, onResult)
                } ?: onError(IllegalStateException("Register response has no user data"))
            }, {
                onError(it)
            })
    }

    fun registerSMS(
        registerUser: RegisterUser,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.registerSMS(registerUser)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let {
                    prefs.saveUser(it)
                    registerDevice(it, onResult)
                } ?: onError(IllegalStateException("Register response has no user data"))
            }, {
                onError(it)
            })
    }

    fun registerDevice(user: User, onResult: (User) -> Unit) {
        // Device registration is tried only when a Firebase token is stored; without one, the user
        // goes straight to onResult. There is no error path here, so onResult is the only callback
        // that can run.
        if (prefs.fireBaseToken != null) {
            val register = RequestDeviceData()

            // The user is passed on whether or not the device registration succeeds
            service.registerDevice(register)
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

    fun getTempHttp(onResult: (String) -> Unit, onError: (Throwable) -> Unit) {
        // The page path is built from the current languageCode, so the text follows the app
        // language.
        service.getTempHtml("https://app.example/${languageCode}/terms_of_use.html")
            ?.subscribeOn(Schedulers.newThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // A missing response or body becomes an empty string rather than an error, so
                // onResult still fires.
                onResult(it?.body()?.string() ?: "")
            }, {
                onError(it)
            })
    }

    fun registerEmail(
        registerUser: RegisterUser,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.registerEmail(registerUser)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let {
                    prefs.saveUser(it)
                    registerDevice(it, onResult)
                } ?: onError(IllegalStateException("Register response has no user data"))
            }, {
                onError(it)
            })
    }
}
