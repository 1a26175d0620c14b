/*
 * Drives the email sign-in screen as a small state machine stored in state LiveData, calling the
 * repository and posting one-shot events for the view. setState records a state and runs its side
 * effect. setNextState picks the next state from the current one, so one action button first
 * requests a code and later verifies it. A CountDownTimer shows the wait before a code can be
 * requested again and then shows the repeat button. email and code must be filled in by the view
 * before the tap states are set.
 */
package com.syretra.ou7.screen.launch.auth.email

import android.os.CountDownTimer
import android.util.Patterns

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.screen.launch.auth.phone.AuthState
import com.syretra.ou7.utils.createTimeMinutsFrom

class AuthEmailViewModel : BaseViewModel() {
    private val repository = App.networkComponent.authEmailRepository()
    val state = MutableLiveData(AuthState.START)
    var openRegister = SingleLiveEvent<Boolean>()
    var timerTime = SingleLiveEvent<String>()
    var showRepeatButton = SingleLiveEvent<Boolean>()
    var userLoginSuccess = SingleLiveEvent<Boolean>()
    private var timer: CountDownTimer? = null

    var email = ""
    var code = ""

    /**
     * state is updated with postValue, which applies later on the main thread, so a setNextState
     * call made straight after may still read the previous state.
     */
    fun setState(field: AuthState) {
        state.postValue(field)
        when (field) {
            // Passes type 3 as given to the repository.
            AuthState.GET_CODE_TAP -> getEmailCode(email, 3)
            AuthState.VERIFY_TAP -> verifyAndLogin(email, code)
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> showRepeatButton.postValue(true)
            AuthState.SUCCESS -> stopTheTimer()
            else -> {
            }
        }
    }

    /**
     * From ENTER_PHONE or GET_CODE_TAP it requests a code; from SHOW_TIMER or SHOW_REPEAT_BUTTON
     * it verifies the entered code. START and any other state do nothing, so the initial START
     * state must be replaced first.
     */
    fun setNextState() {
        when (state.value) {
            AuthState.ENTER_PHONE,
            AuthState.GET_CODE_TAP -> setState(AuthState.GET_CODE_TAP)
            AuthState.SHOW_TIMER,
            AuthState.SHOW_REPEAT_BUTTON -> setState(AuthState.VERIFY_TAP)
            AuthState.SUCCESS -> stopTheTimer()
            else -> {
            }
        }
    }

    private fun getEmailCode(email: String, type: Int) {
        // Both an empty address and one rejected by the Android email pattern lead to an error log
        // entry and a fill_email warning, with no network call.
        if (email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            App.prefs.userEmail = email
            // On success the returned text is shown through onError as a warning message, and the
            // timer starts. The second lambda handles failures and the third handles a 404.
            repository.getCode(email, type, {
                onError(UserWarningThrowable(it))
                setState(AuthState.SHOW_TIMER)
            }, {
                // Going back to ENTER_PHONE makes the next setNextState request a code again.
                setState(AuthState.ENTER_PHONE)
                onErrorWithInternetCheck(it)
            }, {
                openRegister.postValue(true)
                setProgress(false)
            })
        } else {
            App.errorLogCreator.loginUserEmail()
            onError(UserWarningThrowable(R.string.fill_email))
        }
    }

    private fun verifyAndLogin(email: String, code: String) {
        // With an empty email or code nothing happens: no progress indicator and no warning.
        if (email.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.verify(
                email,
                code,
                { onLoginSuccess(); setProgress(false) },
                { setProgress(false); onErrorWithInternetCheck(it); setState(AuthState.SHOW_REPEAT_BUTTON) },
                { openRegister.postValue(true); setProgress(false) }
            )
        }
    }

    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }

    private fun stopTheTimer() {
        // The countdown text is cleared directly; cancel stops further ticks.
        timer?.cancel()
        timerTime.postValue("")
    }

    /**
     * Any running timer is cancelled first, so repeated SHOW_TIMER states never leave two
     * countdowns ticking.
     */
    private fun reverseTimer() {
        timer?.cancel()
        timerTime.postValue("")
        // Counts down 181 000 ms with a tick each 1000 ms, about three minutes. Each tick formats
        // the remaining milliseconds.
        timer = object : CountDownTimer(181_000, 1000) {
            var seconds = 180
            override fun onTick(millisUntilFinished: Long) {
                timerTime.value = createTimeMinutsFrom(millisUntilFinished)
            }

            override fun onFinish() {
                timerTime.postValue("")
                // When the countdown ends, the repeat button is shown instead of the timer text.
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }
        }
        timer?.start()
    }

    override fun onCleared() {
        super.onCleared()
        // Stops ticks that would otherwise keep posting to timerTime after the ViewModel is gone.
        timer?.cancel()
    }
}
