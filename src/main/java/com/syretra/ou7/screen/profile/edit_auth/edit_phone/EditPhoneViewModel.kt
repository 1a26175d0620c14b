/*
 * Drives a phone-change flow through AuthState values: setState posts the new state to observers
 * and then runs that state's side effect, such as requesting an SMS code, starting the resend
 * countdown or verifying the entered code. setNextState reads the current state and picks the next
 * one, so a single button can move the flow forward. The caller sets phone, countryCode and code
 * before those states are reached, and the repository callbacks feed back into setState. At most
 * one CountDownTimer is kept, and it is cancelled on success and when the ViewModel is cleared.
 */
package com.syretra.ou7.screen.profile.edit_auth.edit_phone

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.screen.launch.auth.phone.AuthState
import com.syretra.ou7.utils.createTimeMinutsFrom

class EditPhoneViewModel : BaseViewModel() {

    private val repository = App.networkComponent.changePhoneRepository()

    /**
     * Starts at START, which setNextState has no branch for, so nothing advances until a caller
     * sets ENTER_PHONE or another state.
     */
    val state = MutableLiveData(AuthState.START)
    var openRegister = SingleLiveEvent<Boolean>()
    var timerTime = SingleLiveEvent<String>()
    var showRepeatButton = SingleLiveEvent<Boolean>()
    var phoneChangedSuccess = SingleLiveEvent<Boolean>()
    var countryCode = ""
    var phone = ""
    var code = ""

    private var timer: CountDownTimer? = null

    /**
     * The state is posted before the side effect runs, so observers see GET_CODE_TAP even when
     * getSMSCode then rejects the phone.
     */
    fun setState(field: AuthState) {
        state.postValue(field)
        when (field) {
            AuthState.GET_CODE_TAP -> {
                getSMSCode(phone, 5)
            }
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> {
                showRepeatButton.postValue(true)
            }
            AuthState.VERIFY_TAP -> {
                verifyAndLoginWithSMS(phone, code)
            }
            AuthState.SUCCESS -> {
                stopTheTimer()
            }
            else -> {
            }
        }
    }

    /**
     * Both ENTER_PHONE and GET_CODE_TAP request a code, and both the timer and the repeat-button
     * states lead to verification. It reads state.value, which postValue updates only once the
     * main thread handles the post.
     */
    fun setNextState() {
        when (state.value) {
            AuthState.ENTER_PHONE -> {
                setState(AuthState.GET_CODE_TAP)
            }
            AuthState.GET_CODE_TAP -> {
                setState(AuthState.GET_CODE_TAP)
            }
            AuthState.SHOW_TIMER -> {
                setState(AuthState.VERIFY_TAP)
            }
            AuthState.SHOW_REPEAT_BUTTON -> {
                setState(AuthState.VERIFY_TAP)
            }
            AuthState.SUCCESS -> {
                stopTheTimer()
            }
            else -> {
            }
        }
    }

    private fun getSMSCode(
        phone: String,
        source: Int
    ) {
        // Subtracts the country name code's length. For example, countryCode "uz" and phone
        // "+9981234" give 8 - 2 = 6, above the minimum of 5.
        val phoneNumberLength = phone.length - countryCode.length
        if (phone.isNotEmpty() && phoneNumberLength >= 5) {
            // Saved to prefs before the request, so it is stored even when the request fails.
            App.prefs.userPhone = phone
            // On success the returned value is shown through onError as a user warning and the
            // countdown starts; on failure the flow goes back to ENTER_PHONE so the number can be
            // entered again.
            repository.getCode(phone, source, {
                onError(UserWarningThrowable(it))
                setState(AuthState.SHOW_TIMER)
            }, {
                setState(AuthState.ENTER_PHONE)
                onErrorWithInternetCheck(it)
            })
        } else {
            App.errorLogCreator.editPhone()
            onError(UserWarningThrowable(R.string.fill_phone_number))
        }
    }

    /**
     * An empty phone or code does nothing, not even an error. Progress is turned off in both
     * callbacks, and a failure offers the repeat button.
     */
    private fun verifyAndLoginWithSMS(phone: String, code: String) {
        if (phone.isNotEmpty()
            && code.isNotEmpty()
        ) {
            setProgress(true)
            repository.verifySMS(phone, code,
                {
                    onLoginSuccess()
                    setProgress(false)
                },
                {
                    setProgress(false)
                    onErrorWithInternetCheck(it)
                    setState(AuthState.SHOW_REPEAT_BUTTON)
                })
        }
    }

    private fun onLoginSuccess() {
        timer?.cancel()
        phoneChangedSuccess.postValue(true)
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    private fun stopTheTimer() {
        // Clears the timer text; cancel then stops any further ticks.
        timerTime.postValue("")
        timer?.cancel()
    }

    /**
     * Cancelling first keeps a single countdown running when a code is requested again.
     */
    private fun reverseTimer() {
        timer?.cancel()
        val seconds = 180
        timerTime.postValue("")
        // one extra second so the countdown starts from the full value
        timer = object : CountDownTimer((seconds + 1) * 1000L, 1000) {
            override fun onTick(ml: Long) {
                // Shows the remaining milliseconds as formatted by createTimeMinutsFrom, once per
                // second.
                timerTime.value = createTimeMinutsFrom(ml)
            }

            override fun onFinish() {
                timerTime.postValue("")
                // When the 181 seconds run out, the resend button replaces the timer.
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }
        }
        timer?.start()
    }
}
