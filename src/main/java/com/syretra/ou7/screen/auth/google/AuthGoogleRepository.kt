/*
 * Logs a Google account into the backend by its id and email and reports the outcome through three
 * callbacks. The request runs on a new thread and its result is handled on the main thread. A
 * returned user is saved to prefs and then goes through device registration, and onResult fires
 * only after that step ends, whichever way it ends.
 */
package com.syretra.ou7.screen.auth.google

import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.auth.AuthId
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException

class AuthGoogleRepository @Inject constructor(
        private val service : NetworkService
) {
    fun login(id : String, email : String?, onResult: (User) -> Unit,onError: (Throwable) -> Unit,openRegister : () -> Unit){
        service.loginSocial(AuthId(id,email))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A success response without data counts as an error, not as a login.
                it.data?.let { user ->
                    prefs.saveUser(user)
                    registerDevice(user,onResult)
                } ?: onError(IllegalStateException("Empty user data"))
            },
                {
                    // 404 means no account exists yet for this Google id
                    if (it is HttpException){
                        if (it.code() == 404) openRegister()else onError(it)
                    }else {
                        // Failures that are not HTTP errors, such as a lost connection, go to
                        // onError.
                        onError(it)
                    }
                })
    }
    private fun registerDevice(user: User,onResult: (User) -> Unit){
        // Device registration is tried only when a Firebase token is stored. Its failure is
        // ignored and the user still reaches onResult, so login never fails at this step.
        if (prefs.fireBaseToken != null){
            val data = RequestDeviceData()
            service.registerDevice(data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onResult(user)
                },{
                    onResult(user)
                })
        }else{
            onResult(user)
        }
    }
}
