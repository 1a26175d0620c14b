/*
 * Wraps the SMS login flow of the user network service in callbacks: it requests a code, checks
 * the entered code, logs in, and can then register the device. Each call subscribes on a new
 * thread and delivers its result on the Android main thread, so callers can update UI state
 * directly. verifySMS drives the chain. A confirmed code leads to the private login step, whose
 * success saves the user in App.prefs and passes through registerDevice before onResult fires. A
 * 404 from login triggers openRegister instead of onError.
 */
package com.syretra.ou7.screen.launch.auth.phone

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.auth.AuthPhone
import com.syretra.ou7.models.auth.AuthPhoneCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException

class AuthRepository @Inject constructor(private val service: NetworkUserService) {

    fun getCode(phone: String, type: Int, onResult: (message: String) -> Unit, onError: (error: Throwable) -> Unit) {
        service.sendSMS(AuthPhone(phone, type))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response without data or message gives an empty string rather than an
                    // error.
                    onResult(it.data?.message ?: "")
                }, {
                    onError(it)
                })
    }


    fun verifySMS(phone: String, code: String, onResult: (User) -> Unit,
                  onError: (error: Throwable) -> Unit, openRegister: () -> Unit) {
        service.verificationSMS(AuthPhoneCode(phone, code))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only an explicit true counts as a correct code, so false or a missing data
                    // block both take the wrong-code branch.
                    if (it.data?.code == true) {
                        loginSMS(phone, code, onResult, onError, openRegister)
                    } else {
                        App.errorLogCreator.loginSMSCode()
                        onError(UserWarningThrowable(R.string.you_entered_wrong_code))
                    }

                }, {
                    onError(it)
                })


    }


    private fun loginSMS(phone: String, code: String, onResult: (User) -> Unit,
                         onError: (error: Throwable) -> Unit, openRegister: () -> Unit) {
        service.loginSMS(AuthPhoneCode(phone, code))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When the response has no user data, onError is called.
                    it.data?.let { user ->
                        App.prefs.saveUser(user)
                        registerDevice(user, onResult)
                    } ?: onError(IllegalStateException("Login response has no user data"))
                }, {
                    // A 404 from the login call is treated as an unknown phone, so the caller
                    // switches to registration instead of showing an error.
                    if (it is HttpException && it.code() == 404) {
                        openRegister()
                    } else {
                        onError(it)
                    }


                })
    }

    /**
     * Always ends in onResult(user). A failed device registration is ignored, and with no stored
     * Firebase token the network call is skipped entirely.
     */
    fun registerDevice(user: User, onResult: (User) -> Unit) {
        App.prefs.fireBaseToken?.let {
            val data = RequestDeviceData()
            service.registerDevice(data)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onResult(user)
                    }, {
                        onResult(user)
                    })
        } ?: onResult(user)


    }
}
