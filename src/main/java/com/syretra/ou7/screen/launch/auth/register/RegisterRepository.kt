/*
 * Sends sign-up requests (social, SMS, email) through NetworkUserService and also fetches a terms
 * page as text. Every request subscribes on a new thread and delivers its callbacks on the Android
 * main thread. The three registration methods share one path. A response carrying user data is
 * saved to App.prefs and passed to registerDevice, which ends by handing that same user to
 * onResult. A response without data, or a stream error, goes to onError instead.
 */
package com.syretra.ou7.screen.launch.auth.register

import com.syretra.ou7.network.dagger.backendUrl
import com.syretra.ou7.base.App
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.user.RegisterUser
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.utils.getLanguageCode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class RegisterRepository @Inject constructor(
        private val service: NetworkUserService
) {

    /**
     * Registers a social-provider account. Success is reported only after the device step in
     * registerDevice has finished or been skipped.
     */
    fun registerFromSocial(register: RegisterUser, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.registerSocial(register).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val user = it.data
                    if (user != null) {
                        // Saving happens before the device step, so the user is stored even if
                        // device registration later fails.
                        App.prefs.saveUser(user)
                        registerDevice(user, onResult)
                    } else {
                        // A successful HTTP result with a null data field is still treated as a
                        // failure, so callers never receive a null user.
                        onError(IllegalStateException("Registration response contains no user data"))
                    }
                }, {
                    onError(it)
                })

    }

    /**
     * Same flow as registerFromSocial, using the SMS registration endpoint.
     */
    fun registerSMS(registerUser: RegisterUser, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.registerSMS(registerUser).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val user = it.data
                    if (user != null) {
                        App.prefs.saveUser(user)
                        registerDevice(user, onResult)
                    } else {
                        onError(IllegalStateException("Registration response contains no user data"))
                    }
                }, {
                    onError(it)
                })
    }


    /**
     * Has no error callback: both outcomes of the device request resolve to onResult with the user
     * passed in, not with anything from the device response.
     */
    fun registerDevice(user: User, onResult: (User) -> Unit) {
        // Without a stored Firebase token the request is skipped and onResult runs immediately, on
        // the main thread when reached from the register methods.
        if (App.prefs.fireBaseToken != null) {
            val data = RequestDeviceData()

            // A failed device registration still completes with the user
            service.registerDevice(data)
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
        // The safe-call chain means that if getTempHtml returns null, nothing is subscribed and
        // neither callback ever runs.
        service.getTempHtml(backendUrl("https://terms.example/${getLanguageCode()}/terms_of_use.html"))
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({it ->
                    onResult(it?.body()?.string() ?: "")
                }, {
                    onError(it)
                })
    }

    /**
     * Same flow as registerFromSocial, using the email registration endpoint.
     */
    fun registerEmail(registerUser: RegisterUser, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.registerEmail(registerUser).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val user = it.data
                    if (user != null) {
                        App.prefs.saveUser(user)
                        registerDevice(user, onResult)
                    } else {
                        onError(IllegalStateException("Registration response contains no user data"))
                    }
                }, {
                    onError(it)
                })
    }

}
