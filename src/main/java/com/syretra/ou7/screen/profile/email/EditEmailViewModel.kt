/*
 * Runs an email-change flow as a small state machine over AuthState. The screen calls setNextState
 * or setState, and each state triggers its own step: requesting a code, starting a countdown,
 * showing the repeat button, or submitting the email and code. A successful code request moves to
 * SHOW_TIMER, which starts a countdown that moves to SHOW_REPEAT_BUTTON when it ends. A failed
 * edit also moves to SHOW_REPEAT_BUTTON. The email and code fields must be filled before the
 * matching taps, because the requests read them there. The timer is cancelled on SUCCESS and when
 * the model is cleared.
 */
package com.syretra.ou7.screen.profile.email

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

class EditEmailViewModel : BaseViewModel() {

    private var timer: CountDownTimer? = null
    private var repository = App.networkComponent.editEmailRepository()

    val state = MutableLiveData(AuthState.ENTER_PHONE)
    var timerTime = SingleLiveEvent<String>()
    var showRepeatButton = SingleLiveEvent<Boolean>()

    var userLoginSuccess = SingleLiveEvent<Boolean>()
    var email = ""
    var code = ""

    /**
     * The new state is posted before its step runs, so observers see GET_CODE_TAP or VERIFY_TAP
     * even when validation then stops the request.
     */
    fun setState(newState: AuthState) {
        state.postValue(newState)
        when (newState) {
            AuthState.GET_CODE_TAP -> getEmailCode(email, 5)
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> showRepeatButton.postValue(true)
            AuthState.VERIFY_TAP -> verifyAndLogin(email, code)
            AuthState.SUCCESS -> stopTheTimer()
            else -> {}
        }
    }

    /**
     * Reads state.value, which only reflects a postValue once the main thread has handled it.
     * Before a code exists, a tap requests one again. Once the timer or the repeat button is
     * showing, a tap submits the code.
     */
    fun setNextState() {
        when (state.value) {
            AuthState.ENTER_PHONE, AuthState.GET_CODE_TAP -> setState(
                AuthState.GET_CODE_TAP
            )
            AuthState.SHOW_TIMER, AuthState.SHOW_REPEAT_BUTTON -> setState(
                AuthState.VERIFY_TAP
            )
            AuthState.SUCCESS -> stopTheTimer()
            else -> {}
        }
    }

    private fun getEmailCode(email: String, type: Int) {

        // Invalid input shows the fill_email warning and leaves the state at GET_CODE_TAP, so the
        // next tap retries.
        if (email.isNotEmpty() && email.matches(Patterns.EMAIL_ADDRESS.toRegex())) {
            // The email is saved to prefs before the server has accepted it.
            prefs.userEmail = email
            // On success the countdown starts. On failure the state goes back to ENTER_PHONE, so
            // setNextState will request a code again.
            repository.getCode(email,
                type,
                {
                    setState(AuthState.SHOW_TIMER)
                },
                { error ->
                    setState(AuthState.ENTER_PHONE)
                    onErrorWithInternetCheck(error)
                })
        } else onError(UserWarningThrowable(R.string.fill_email))
    }

    private fun verifyAndLogin(
        email: String,
        code: String
    ) {
        // An empty email or code does nothing here: no error is shown and the state stays at
        // VERIFY_TAP.
        if (email.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.edit(
                email, code,
                {
                    // The state is not moved to SUCCESS here, so a running countdown keeps
                    // ticking.
                    onLoginSuccess()
                    setProgress(false)
                },
                { error ->
                    setProgress(false)
                    onErrorWithInternetCheck(error)
                    // SHOW_REPEAT_BUTTON lets the next setNextState call resubmit the same email
                    // and code.
                    setState(AuthState.SHOW_REPEAT_BUTTON)
                })
        }
    }

    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }

    private fun stopTheTimer() {
        // Clears the timer text and cancels the timer so no further ticks arrive, leaving the
        // current state as it is. Does nothing if no timer was started.
        timer?.cancel()
        if (timer != null) timerTime.postValue("")
    }

    /**
     * Cancelling stops ticks and onFinish from reaching a model that has been cleared.
     */
    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    private fun reverseTimer() {
        // Cancelling the earlier countdown keeps a restart from leaving two timers posting to
        // timerTime.
        timer?.cancel()
        timerTime.postValue("")
        val seconds = 180
        // The timer runs 180 × 1000 + 1000 = 181 000 ms and ticks every 1000 ms.
        timer = object : CountDownTimer(seconds * 1000 + 1000L, 1000L) {
            override fun onFinish() {
                timerTime.postValue("")
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }

            override fun onTick(millisUntilFinished: Long) {
                timerTime.value = createTimeMinutsFrom(millisUntilFinished)
            }
        }
        timer?.start()
    }
}
