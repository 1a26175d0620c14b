/*
 * Drives phone-number sign-in through NetworkService. Each request runs on a new thread, and its
 * result comes back on the Android main thread through the caller's callbacks. The SMS path runs
 * verifySMS, then loginSMS, then registerDevice. loginFireBase skips the code check and goes
 * straight to registerDevice. Both login paths store the returned user in prefs before device
 * registration, and a successful login ends by passing that user to onResult.
 */
package com.syretra.ou7.screen.auth.phone

import com.syretra.ou7.R
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.auth.AuthPhone
import com.syretra.ou7.models.auth.AuthPhoneCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException

class AuthRepository @Inject constructor(private val service: NetworkService) {

    /**
     * Requests an SMS code; onResult gets the server message, or an empty string when the response
     * carries none.
     */
    fun getCode(
        phone: String,
        type: Int,
        onResult: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.sendSMS(AuthPhone(phone, type)).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                onResult.invoke(it.data?.message ?: "")
            }, { onError.invoke(it) })
    }

    fun verifySMS(
        phone: String,
        code: String,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit,
        openRegister: () -> Unit
    ) {
        service.verificationSMS(AuthPhoneCode(phone, code)).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Only an explicit true flag moves on to login; a false or missing flag becomes a
                // wrong-code warning rather than a network error.
                if (it.data?.code == true) loginSMS(phone, code, onResult, onError, openRegister)
                else onError.invoke(UserWarningThrowable(R.string.you_entered_wrong_code))
            }, { onError.invoke(it) })
    }


    private fun loginSMS(
        phone: String,
        code: String,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit,
        openRegister: () -> Unit
    ) {
        service.loginSMS(AuthPhoneCode(phone, code)).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A response without data calls no callback at all.
                it.data?.let { user ->
                    prefs.saveUser(user)
                    registerDevice(user, onResult)

                }
            }, {
                // An unknown phone number (404) leads to registration
                if (it is HttpException && it.code() == 404) openRegister.invoke()
                else onError.invoke(it)
            })
    }

    fun loginFireBase(
        phone: String,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Sends the phone with a null type, unlike getCode.
        service.loginFirebase(AuthPhone(phone, null)).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                it.data?.let { user ->
                    prefs.saveUser(user)
                    registerDevice(user, onResult)
                }
            }, { onError.invoke(it) })
    }

    fun registerDevice(user: User, onResult: (User) -> Unit)  {

        val fireBaseToken = prefs.fireBaseToken

        // The device call is made only when a Firebase token is stored. Its success and its
        // failure both hand the user to onResult, so a registration problem never blocks login.
        if(fireBaseToken != null) {
            val requestDeviceData: RequestDeviceData = RequestDeviceData()
            service.registerDevice(requestDeviceData).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    onResult.invoke(user)
                }, {
                    onResult.invoke(user)
                })
        } else {
            onResult.invoke(user)
        }
    }

}
