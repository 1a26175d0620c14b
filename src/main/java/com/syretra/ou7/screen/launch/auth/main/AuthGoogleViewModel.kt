/*
 * Signs in with a Google account ID and optional email through the auth repository. It stores the
 * ID in prefs and in signInId before the call. Each of the three repository callbacks clears
 * progress; the first posts userLoginSuccess, the second routes the error through the internet
 * check, and the third posts openRegister.
 */
package com.syretra.ou7.screen.launch.auth.main

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.screen.launch.auth.phone.AuthState

class AuthGoogleViewModel : BaseViewModel() {

    private val repository = App.networkComponent.authGoogleRepository()

    val state = MutableLiveData(AuthState.ENTER_PHONE)
    var signInId = ""
    var email = ""

    fun login(id: String, email: String?) {
        // The ID is saved as the basic-token login before the network call, so it is set even if
        // the login then fails.
        App.prefs.userLoginForBasicToken = id
        signInId = id
        repository.login(
            id,
            email,
            {
                onLoginSuccess()
                setProgress(false)
            },
            {
                setProgress(false)
                onErrorWithInternetCheck(it)
            },
            {
                openRegister.postValue(true)
                setProgress(false)
            }
        )
    }

    var openRegister = SingleLiveEvent<Boolean>()
    var userLoginSuccess = SingleLiveEvent<Boolean>()

    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }
}
