/*
 * Drives the change-email screen as a state machine over AuthState, where each state set by the
 * screen triggers its side effect: requesting a code, running a countdown, offering a resend or
 * verifying. The screen must fill email and code before the request and verify states. Results go
 * out through LiveData events, and the single CountDownTimer is cancelled on restart, on success
 * and when cleared.
 */
package com.syretra.ou7.screen.profile.edit_auth.email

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

class EditEmailViewModel : BaseViewModel() {

    private val repository = App.networkComponent.editEmailRepository()

    val state = MutableLiveData<AuthState>(AuthState.START)
    var timerTime = SingleLiveEvent<String>()
    var showRepeatButton = SingleLiveEvent<Boolean>()
    var userLoginSuccess = SingleLiveEvent<Boolean>()

    var email = ""
    var code = ""

    private var timer: CountDownTimer? = null

    /**
     * The new state is posted before its action runs; states with no branch, such as START or
     * ENTER_PHONE, only update state.
     */
    fun setState(field: AuthState) {

        state.postValue(field)

        when (field) {
            AuthState.GET_CODE_TAP -> {
                getEmailCode(email, 5)
            }
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> {
                showRepeatButton.postValue(true)
            }
            AuthState.VERIFY_TAP -> {
                verifyAndLogin(email, code)
            }
            AuthState.SUCCESS -> stopTheTimer()
            else -> Unit
        }
    }

    /**
     * Maps one primary action to the next step: ENTER_PHONE and GET_CODE_TAP request a code again,
     * both timer and resend states verify, and VERIFY_TAP ignores repeat taps.
     */
    fun setNextState() {
        when (state.value) {
            AuthState.ENTER_PHONE -> setState(AuthState.GET_CODE_TAP)
            AuthState.GET_CODE_TAP -> setState(AuthState.GET_CODE_TAP)
            AuthState.SHOW_TIMER -> setState(AuthState.VERIFY_TAP)
            AuthState.SHOW_REPEAT_BUTTON -> setState(AuthState.VERIFY_TAP)
            AuthState.VERIFY_TAP -> Unit
            AuthState.SUCCESS -> stopTheTimer()
            else -> Unit
        }

    }

    /**
     * An empty or malformed address logs an event and shows the fill_email warning without
     * contacting the server.
     */
    private fun getEmailCode(email: String, type: Int) {

        if (email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            App.prefs.userEmail = email

            repository.getCode(email, type, {
                // On success the server's returned text is shown to the user as a warning, then
                // the countdown starts.
                onError(UserWarningThrowable(it))
                setState(AuthState.SHOW_TIMER)
            }, {
                // On failure the flow returns to ENTER_PHONE so a new request can be made.
                setState(AuthState.ENTER_PHONE)
                onErrorWithInternetCheck(it)
            })

        } else {
            App.errorLogCreator.editUserEmail()
            onError(UserWarningThrowable(R.string.fill_email))
        }
    }

    private fun verifyAndLogin(email: String, code: String) {
        if (email.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.edit(email, code, {
                onLoginSuccess()
                setProgress(false)
            }, {
                setProgress(false)
                onErrorWithInternetCheck(it)
                // A failed check offers the resend button so the user can ask for a new code.
                setState(AuthState.SHOW_REPEAT_BUTTON)
            })
        }
    }

    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }

    private fun stopTheTimer() {
        // Clears the timer text; cancel then stops any further ticks.
        timerTime.postValue("")
        timer?.cancel()
    }

    private fun reverseTimer() {
        timer?.cancel()
        timerTime.postValue("")
        // Runs 181 seconds, ticking each second; onFinish clears the text and offers a resend.
        timer = object : CountDownTimer(181000, 1000) {
            private val seconds = 180
            override fun onTick(millisUntilFinished: Long) {
                timerTime.value = createTimeMinutsFrom(millisUntilFinished)
            }

            override fun onFinish() {
                timerTime.postValue("")
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }
        }.start()
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }
}
