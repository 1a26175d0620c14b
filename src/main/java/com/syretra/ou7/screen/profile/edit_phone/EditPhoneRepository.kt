/*
 * Wraps the network calls for changing a user's phone number: requesting an SMS code, then
 * confirming either with that code or through the Firebase endpoint. Each method runs its request
 * on a new thread, hands results back on the Android main thread and reports only through the
 * caller's callbacks. Both verify methods save the returned User to prefs before onResult runs, so
 * the callback can already read the stored user.
 */
package com.syretra.ou7.screen.profile.edit_phone

import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.auth.AuthPhone
import com.syretra.ou7.models.auth.AuthPhoneCode
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EditPhoneRepository @Inject constructor(private val service: NetworkService) {

    fun getCode(
        phone: String,
        type: Int,
        onResult: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.sendSMS(AuthPhone(phone, type))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A missing data or message still counts as success, and onResult gets an empty
                // string.
                onResult(it.data?.message ?: "")
            },
                {
                    onError(it)
                })
    }

    fun verifySMS(phone: String, code: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        // When the response has no data, onError runs and nothing is saved to prefs.
        service.verificationSMSForPhoneChange(AuthPhoneCode(phone, code))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({it.data?.let { user ->
                prefs.saveUser(user)
                onResult.invoke(user)
                   } ?: onError.invoke(IllegalStateException("Empty response data")) },
                {
                    onError.invoke(it)
                })
    }

    /**
     * Works like verifySMS, with the same empty-data handling, but sends only the phone.
     */
    fun verifyFireBase(phone: String, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        // The type is null here, while getCode passes the caller's type.
        service.verificationFireBaseForPhoneChange(AuthPhone(phone, null))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({it.data?.let { user ->
                prefs.saveUser(user)
                onResult.invoke(user)
                   } ?: onError.invoke(IllegalStateException("Empty response data")) },
                {
                    onError.invoke(it)
                })
    }

}
