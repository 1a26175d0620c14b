/*
 * Collects sign-up fields from several screens into one RegisterUser, picks a sign-up route from
 * them, and runs it through RegisterRepository. The first fellRegister overload must be called
 * before register(), because it sets registerType. The second overload adds profile details to the
 * same object. Results reach the UI through LiveData: success when sign-up completes and temp for
 * the terms text. Errors go to the base onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.auth.register

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.RegisterUser
import com.syretra.ou7.screen.base.BaseViewModel

class RegisterViewModel : BaseViewModel() {
    private val repository: RegisterRepository = App.getNetworkComponent().registerRepository()

    /**
     * This one mutable request is filled by both fellRegister overloads and sent unchanged by
     * every register route.
     */
    private var register: RegisterUser = RegisterUser()

    var nextButtonSetEnable: MutableLiveData<Boolean> = MutableLiveData()

    var success: MutableLiveData<Boolean> = MutableLiveData()

    var temp: MutableLiveData<String> = MutableLiveData()

    var registerType: String? = null
    private var countryCode: String? = null

    fun register() {
        // If registerType is null or any other value, no request is sent and no callback fires.
        when (registerType) {
            "USER_GOOGLE" -> registerFromGoogle()
            "user_phone" -> registerFromFirebase()
            "user_email" -> registerFromEmail()
            "user_phone_uz" -> registerFromSMS()
        }
    }

    private fun registerFromGoogle() {
        repository.registerFromGoogle(
            register, {onSuccess()}, this::onErrorWithInternetCheck
        )
    }

    private fun registerFromSMS() {
        repository.registerSMS(register, {onSuccess()}, this::onErrorWithInternetCheck)
    }

    private fun registerFromEmail() {
        repository.registerEmail(register, {onSuccess()}, this::onErrorWithInternetCheck)
    }

    private fun registerFromFirebase() {
        repository.registerFirebase(register, {onSuccess()}, this::onErrorWithInternetCheck)
    }

    private fun onSuccess() {
        success.postValue(true)
    }

    fun fellRegister(googleAccountId: String?, email: String?, phone: String?, code: String?, countryCode: String?, photoUrl: String?) {
        this.countryCode = countryCode
        register.phone = phone
        register.email = email
        register.code = code
        register.googleAccountId = googleAccountId
        register.avatar = photoUrl

        // The order of checks sets precedence: a Google id beats email, and email beats country.
        // For example, email present with countryCode "UZ" gives user_email. No id, no email and
        // countryCode "Uz" gives user_phone_uz, because both sides are lowercased.
        var type = "user_phone"
        if (googleAccountId != null) {
            type = "USER_GOOGLE"
        } else if (email != null) {
            type = "user_email"
        } else if (countryCode?.toLowerCase() == "uz".toLowerCase()) {
            type = "user_phone_uz"
        } else if (countryCode?.toLowerCase() != "uz".toLowerCase()) {
            "user_phone"
        }
        registerType = type
    }

    fun fellRegister(name: String, surname: String, birthday: Long, sex: Int, height: Int, weight: Int, activity: Int) {
        register.name = name
        register.surname = surname
        register.sex = sex
        register.height = height
        register.weight = weight
        // milliseconds to seconds
        register.birthday = birthday / 1000
        register.activity = activity
    }

    fun loadTemp() {
        setProgress(true)
        repository.getTempHttp({
            temp.postValue(it)
            setProgress(false)
        }, this::onErrorWithInternetCheck)
    }

}
