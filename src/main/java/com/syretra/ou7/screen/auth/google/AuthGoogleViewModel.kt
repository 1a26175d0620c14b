/*
 * Runs the Google login for AuthGoogleActivity through AuthGoogleRepository and turns the three
 * outcomes into UI signals: userLoginSuccess for a known user, openRegister for a 404, and the
 * base error handling otherwise. Progress is cleared in every outcome.
 */
package com.syretra.ou7.screen.auth.google

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.base.prefs
import com.syretra.ou7.screen.auth.phone.AuthState
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent

class AuthGoogleViewModel : BaseViewModel() {
    private var repository = App.networkComponent.authGoogleRepository()
    val state = MutableLiveData(AuthState.ENTER_PHONE)
    var signInId : String = ""
    var email : String = ""
    var openRegister = SingleLiveEvent<Boolean>()
    var userLoginSuccess = SingleLiveEvent<Boolean>()
    fun login(id : String,email: String?){
        // The id is saved as the basic-token login before the request starts, whatever the
        // request's outcome.
        prefs.setUserLoginForBasicToken(id)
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
            })

    }
    private fun onLoginSuccess(){
        userLoginSuccess.postValue(true)
    }

}
