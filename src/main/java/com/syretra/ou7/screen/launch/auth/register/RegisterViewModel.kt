/*
 * Keeps sign-up state for the register screen and drives RegisterRepository. The two fellRegister
 * overloads fill one shared RegisterUser, and the first also sets registerType. register() then
 * picks the repository call from that type and sends whatever fields have been set by then.
 * Success is reported by posting true to success, failures go to onErrorWithInternetCheck, and
 * loadTemp puts the fetched terms text into temp.
 */
package com.syretra.ou7.screen.launch.auth.register

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.RegisterUser
import com.syretra.ou7.screen.base.BaseViewModel

class RegisterViewModel : BaseViewModel() {

    private var repository: RegisterRepository = App.networkComponent.registerRepository()
    private var register = RegisterUser()
    var registerType: String? = null
    private var countryCode :String ?= null

    var nextButtonSetEnable = MutableLiveData<Boolean>()
    var success = MutableLiveData<Boolean>()
    var temp = MutableLiveData<String>()

    fun register() {
        setProgress(true)

        // Only the exact strings "user_email" and "USER_SOCIAL" are matched. "user_phone", any
        // other value and a null registerType (no fellRegister call yet) all take the SMS path.
        when (registerType) {
            "user_email" -> {
                registerFromEmail()
            }
            "USER_SOCIAL" -> {
                registerFromSocial()
            }
            else -> {
                registerFromSMS()
            }
        }
    }

    private fun registerFromSocial() {
        repository.registerFromSocial(
                register = register,
                onResult = {
                    onSuccess()
                },
                onError = {
                    onErrorWithInternetCheck(it)
                })
    }

    private fun registerFromSMS() {
        repository.registerSMS(
                registerUser = register,
                onResult = {
                    onSuccess()
                },
                onError = {
                    onErrorWithInternetCheck(it)
                })
    }

    private fun registerFromEmail() {
        repository.registerEmail(
                registerUser = register,
                onResult = {
                    onSuccess()
                },
                onError = {
                    onErrorWithInternetCheck(it)
                })
    }

    private fun onSuccess() {
        // Progress is not cleared here; only success is posted.
        success.postValue(true)
    }

    fun fellRegister(providerId:String?, providerType:Int?, email: String?, phone: String?, code:String?,
                     countryCode:String?, photoUrl:String?
    ) {



        this.countryCode = countryCode
        register.phone = phone
        register.email = email
        register.code = code
        register.googleAccountId = providerId
        register.avatar = photoUrl
        // A providerType of -1 is stored as a null type.
        register.type = if(providerType == -1) null else providerType

        // Example: providerType 3 gives "USER_SOCIAL" even when an email is supplied. With
        // providerType 1 and email null, the result is "user_phone", which register() sends
        // through SMS.
        registerType = if(providerType == 2 || providerType == 3) {
            "USER_SOCIAL"
        } else {
            if( email != null) {
                "user_email"
            } else {
                "user_phone"
            }
        }
    }

    fun fellRegister(name: String, surname: String, birthday:Long, sex:Int, height:Int, weight:Int, activity:Int) {
        register.name = name
        register.surname = surname
        register.sex = sex
        register.height = height
        register.weight = weight
        // Divides the birthday by 1000 with integer division, so 1234567890 becomes 1234567 and
        // any remainder is dropped.
        register.birthday = birthday/1000
        register.activity = activity
    }


    fun loadTemp() {
        setProgress(true)
        // Progress is switched off only on success. The error path leaves it to
        // onErrorWithInternetCheck.
        repository.getTempHttp({
            temp.postValue(it)
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

}
