/*
 * Drives the email sign-in screen as a state machine stored in `state`. setNextState picks the
 * next step from the current state. setState publishes the new state and starts its side effect:
 * requesting a code, starting the countdown, showing the repeat button, verifying, or stopping the
 * timer. Repository callbacks and the timer's finish call setState again, so the flow advances
 * without the view calling in. One-off results go out through the SingleLiveEvent fields, and the
 * timer is cancelled on success, on login and in onCleared.
 */
package com.syretra.ou7.screen.auth.email

import android.os.CountDownTimer
import android.util.Patterns

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.auth.phone.AuthState
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.createTimeMinutsFrom

class AuthEmailViewModel : BaseViewModel() {

    /**
     * Fetched from the application's component when the view model is created.
     */
    private var repository: AuthEmailRepository = App.networkComponent.authEmailRepository()

    /**
     * Starts at ENTER_PHONE, a value from the phone auth enum that this screen reuses.
     */
    val state =  MutableLiveData<AuthState>(AuthState.ENTER_PHONE)
    var openRegister:SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    var timerTime: SingleLiveEvent<String> = SingleLiveEvent<String>()
    var showRepeatButton = SingleLiveEvent<Boolean>()
    var userLoginSuccess = SingleLiveEvent<Boolean>()

    /**
     * The view must set email and code before advancing; setState reads them when it runs.
     */
    var email:String = ""
    var code:String = ""

    private var timer: CountDownTimer? = null

    /**
     * postValue updates `state` later on the main thread, so state.value can still show the
     * previous state right after this call.
     */
    fun setState(field: AuthState) {
        state.postValue(field)
        when (field) {
            AuthState.GET_CODE_TAP -> {
                getEmailCode(email, 3)
            }
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> showRepeatButton.postValue(true)
            AuthState.VERIFY_TAP -> verifyAndLogin(email, code)
            AuthState.SUCCESS -> stopTheTimer()
            else -> {
                // ничего не делаем
            }
        }
    }

    /**
     * Example: from SHOW_TIMER this moves to VERIFY_TAP and starts verification. From ENTER_PHONE
     * it moves to GET_CODE_TAP and requests a code. While the state is VERIFY_TAP, a call does
     * nothing.
     */
    fun setNextState() {
        when (state.value) {
            AuthState.ENTER_PHONE, AuthState.GET_CODE_TAP -> {
                setState(AuthState.GET_CODE_TAP)
            }
            AuthState.SHOW_TIMER,
            AuthState.SHOW_REPEAT_BUTTON -> {
                setState(AuthState.VERIFY_TAP)
            }
            AuthState.SUCCESS -> stopTheTimer()
            else -> {
                // ничего не делаем
            }
        }
    }

    private fun getEmailCode(email: String, type:Int) {
        // An invalid email only shows a warning and leaves the state at GET_CODE_TAP, so the next
        // advance retries the request.
        if (email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            prefs.setUserEmail(email)
            repository.getCode(email, type,
                onResult = {
                    setState(AuthState.SHOW_TIMER)
                },
                onError = {
                    setState(AuthState.ENTER_PHONE)
                    onErrorWithInternetCheck(it)
                },
                openRegister = {
                    openRegister.postValue(true)
                    setProgress(false)
                }
            )
        } else {
            onError(UserWarningThrowable(R.string.fill_email))
        }
    }

    private fun verifyAndLogin(email: String, code: String) {
        // If email or code is empty, nothing happens and the state stays at VERIFY_TAP.
        if (email.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.verify(email, code,
                onResult = {
                    onLoginSuccess()
                    setProgress(false)
                },
                onError = {
                    setProgress(false)
                    onErrorWithInternetCheck(it)
                    setState(AuthState.SHOW_REPEAT_BUTTON)
                },
                openRegister = {
                    openRegister.postValue(true)
                    setProgress(false)
                }
            )
        }
    }

    /**
     * Does not move `state` to SUCCESS; it only cancels the timer and signals the view.
     */
    private fun onLoginSuccess() {
        timer?.cancel()
        userLoginSuccess.postValue(true)
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    private fun stopTheTimer() {
        // The countdown text is cleared directly; cancel stops further ticks.
        timer?.cancel()
        timerTime.postValue("")
    }

    /**
     * Example: the timer runs 3*60*1000+1000 = 181000 ms and ticks every 1000 ms. Any countdown
     * already running is replaced.
     */
    private fun reverseTimer() {
        timer?.cancel()
        timerTime.postValue("")
        timer = object : CountDownTimer(3 * 60 * 1000 + 1000, 1000) {
            private val seconds = 60 * 3
            override fun onTick(millisUntilFinished: Long) {
                // Uses setValue, so this assumes the timer was started on the main thread, where
                // its callbacks then run.
                timerTime.value = createTimeMinutsFrom(millisUntilFinished)
            }
            override fun onFinish() {
                timerTime.postValue("")
                // When the countdown ends, the repeat button is shown so the user can ask for a
                // new code.
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }
        }
        timer?.start()
    }
}
