/*
 * Runs the phone-and-SMS login screen as a small state machine over AuthState. The view sets
 * phone, code and countryCode, then calls setState or setNextState. setState posts the new state
 * and triggers the matching side effect, such as requesting a code, verifying it or starting the
 * resend countdown. AuthRepository returns results on the main thread, and they are reported
 * through the single-shot events and the error and progress helpers of BaseViewModel.
 */
package com.syretra.ou7.screen.launch.auth.phone

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.screen.launch.auth.phone.AuthState.*
import com.syretra.ou7.utils.createTimeMinutsFrom
import retrofit2.HttpException

class AuthViewModel : BaseViewModel() {
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val repository: AuthRepository = App.networkComponent.authRepository()
    val state: MutableLiveData<AuthState> = MutableLiveData(START)
    private var storedVerificationId: String = ""

    var openRegister: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var timerTime: SingleLiveEvent<String> = SingleLiveEvent()
    var showRepeatButton: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var userLoginSuccess: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var countryCode = ""
    var phone = ""
    var code = ""


    /**
     * The state is posted before the side effect runs. Because postValue applies the value later,
     * state.value may still show the previous step while the request is in flight.
     */
    fun setState(field: AuthState) {
        state.postValue(field)
        when (field) {
            GET_CODE_TAP -> {
                getSMSCode(phone, 3)
            }

            SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            SHOW_REPEAT_BUTTON -> showRepeatButton.postValue(true)

            VERIFY_TAP -> verifyAndLoginWithSMS(phone, code)
            SUCCESS -> stopTheTimer()
            else -> {
            }
        }

    }

    fun setNextState() {
        val oldValue = state.value
        if (oldValue != null) {
            when (oldValue) {
                START -> {
                }
                ENTER_PHONE -> setState(GET_CODE_TAP)
                // Tapping again while in this step sends another code request.
                GET_CODE_TAP -> setState(GET_CODE_TAP)
                SHOW_TIMER -> setState(VERIFY_TAP)
                SHOW_REPEAT_BUTTON -> setState(VERIFY_TAP)
                VERIFY_TAP -> {
                }
                // SUCCESS is final: the state stays unchanged and only the countdown is stopped.
                SUCCESS -> stopTheTimer()
            }
        }
    }

    private fun getSMSCode(phone: String, type: Int) {
        // Requires at least five characters beyond the country code. For example, with countryCode
        // "ru", the phone "+7123" gives 5 - 2 = 3 and is rejected.
        if (phone.isNotEmpty() && (phone.length - countryCode.length) >= 5) {
            App.prefs.userPhone = phone
            // On success the server's message is shown to the user as a warning, and then the
            // resend countdown starts.
            repository.getCode(phone, type, {
                onError(UserWarningThrowable(it))
                setState(SHOW_TIMER)
            }, {
                // A 404 opens registration. Other failures return the screen to phone entry.
                if (it is HttpException && it.code() == 404) {
                    openRegister.postValue(true)
                } else {
                    setState(ENTER_PHONE)
                    onErrorWithInternetCheck(it)
                }

            })

        } else {
            App.errorLogCreator.loginPhone()
            onError(UserWarningThrowable(R.string.fill_phone_number))
        }

    }

    private fun verifyAndLoginWithSMS(phone: String, code: String) {
        // With an empty phone or code nothing is sent, although the state has already been posted
        // as VERIFY_TAP.
        if (phone.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.verifySMS(phone, code, {
                onLoginSuccess()
                setProgress(false)
            }, {
                setProgress(false)
                onErrorWithInternetCheck(it)
                // Any failure in the verify or login chain, including a wrong code, ends here and
                // lets the user request a new code.
                setState(SHOW_REPEAT_BUTTON)
            }, {
                openRegister.postValue(true)
                setProgress(false)
            })
        }
    }


    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }

    private var timer: CountDownTimer? = null

    private fun stopTheTimer() {
        // The countdown text is cleared directly; cancel stops further ticks.
        timer?.cancel()
        timerTime.postValue("")
    }

    private fun reverseTimer() {
        timer?.cancel()
        timerTime.postValue("")
        // Runs for 181000 ms with a tick every second, so the first tick shows about three minutes
        // left. onFinish then offers the resend button.
        timer = object : CountDownTimer((3 * 60 + 1) * 1000L, 1000) {
            private val seconds = 180

            override fun onTick(i: Long) {
                timerTime.value = createTimeMinutsFrom(i)
            }

            override fun onFinish() {
                timerTime.postValue("")
                setState(SHOW_REPEAT_BUTTON)
            }
        }
        timer?.start()
    }

    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

}
