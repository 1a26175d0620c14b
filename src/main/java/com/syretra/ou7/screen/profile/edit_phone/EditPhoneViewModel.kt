/*
 * Runs the phone-change verification as a state machine over AuthState, driven by the screen
 * through setNextState after it fills countryCode, phone and code. setState posts each state and
 * starts its side effect. For "uz" numbers the repository both sends and checks the SMS code. For
 * other numbers the phone is posted to the observer, verificationCallbacks react to Firebase's
 * result, and a sign-in with the entered code is confirmed through login. A CountDownTimer counts
 * down after each code is sent and then offers the repeat button.
 */
package com.syretra.ou7.screen.profile.edit_phone

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.auth.phone.AuthState
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.createTimeMinutsFrom
import retrofit2.HttpException

class EditPhoneViewModel : BaseViewModel() {

    private val auth = FirebaseAuth.getInstance()
    private val repository = App.networkComponent.changePhoneRepository()
    val state = MutableLiveData<AuthState>(AuthState.ENTER_PHONE)
    /**
     * Set only in onCodeSent and read by signInWithPhoneAuthCredential, so Firebase verification
     * depends on a code having been sent first.
     */
    private var storedVerificationId = ""
    var openRegister = SingleLiveEvent<Boolean>()
    var fireBaseGetCode = SingleLiveEvent<String>()
    var timerTime = SingleLiveEvent<String>()
    var showRepeatButton = SingleLiveEvent<Boolean>()
    var userLoginSuccess = SingleLiveEvent<Boolean>()

    var countryCode = ""
    var phone = ""
    var code = ""
    private var timer: CountDownTimer? = null

    /**
     * Uses postValue, so state.value may still hold the old state if setNextState reads it right
     * after this call.
     */
    fun setState(field: AuthState) {
        state.postValue(field)
        when (field) {
            AuthState.GET_CODE_TAP -> {
                // "uz" numbers get their code by SMS from the backend, the rest through Firebase
                if (countryCode.toLowerCase() == "uz".toLowerCase()) {
                    getSMSCode(phone, 5)
                } else {
                    getFireBase(phone)
                }
            }
            AuthState.VERIFY_TAP -> {
                if (countryCode.toLowerCase() == "uz".toLowerCase()) {
                    verifyAndLoginWithSMS(phone, code)

                } else {
                    signInWithPhoneAuthCredential(code)
                }
            }
            AuthState.SUCCESS -> {
                stopTheTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> {
                showRepeatButton.postValue(true)
            }
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            else -> {
            }
        }
    }

    /**
     * Picks the action from the current state: ENTER_PHONE or GET_CODE_TAP requests a code,
     * SHOW_TIMER or SHOW_REPEAT_BUTTON verifies it. While the state is VERIFY_TAP a tap falls into
     * the else branch and does nothing.
     */
    fun setNextState() {
        when (state.value) {
            AuthState.ENTER_PHONE, AuthState.GET_CODE_TAP -> {
                setState(AuthState.GET_CODE_TAP)
            }
            AuthState.SHOW_TIMER, AuthState.SHOW_REPEAT_BUTTON -> {
                setState(AuthState.VERIFY_TAP)
            }
            AuthState.SUCCESS -> {
                stopTheTimer()
            }
            else -> {
            }
        }
    }

    private fun getSMSCode(phone: String, type: Int) {
        // Needs at least five characters beyond countryCode's length, e.g. "+9989012" (8) with
        // "uz" (2) gives 6 and passes.
        if (phone.isNotEmpty() && phone.length - countryCode.length >= 5) {
            prefs.userPhone = phone
            // A sent code starts the countdown through SHOW_TIMER, and a failure returns to
            // ENTER_PHONE so the phone can be entered again.
            repository.getCode(phone, type, {
                setState(AuthState.SHOW_TIMER)
            }, {
                setState(AuthState.ENTER_PHONE)
                onErrorWithInternetCheck(it)
            })
        } else {
            onError(UserWarningThrowable(R.string.fill_phone_number))
        }
    }

    private fun getFireBase(phone: String) {
        if (phone.isNotEmpty() && phone.length - countryCode.length >= 5) {
            prefs.userPhone = phone
            // The observer receives the phone. From then on, the state is moved only by onCodeSent
            // or onVerificationFailed in verificationCallbacks.
            fireBaseGetCode.postValue(phone)
        } else {
            onError(UserWarningThrowable(R.string.fill_phone_number))
        }
    }

    private fun verifyAndLoginWithSMS(phone: String, code: String) {
        // With an empty phone or code nothing happens: no progress, no error and no state change.
        if (phone.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.verifySMS(phone, code, {
                onLoginSuccess()
                setProgress(false)
            }, {
                setProgress(false)
                onErrorWithInternetCheck(it)
                setState(AuthState.SHOW_REPEAT_BUTTON)
            })
        }
    }

    var verificationCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // When Firebase verifies without a typed code, the credential is not used and the
                // backend login runs at once with the current phone.
                login(phone)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                Log.e("FIRE_BASE", e.localizedMessage ?: "")
                setState(AuthState.ENTER_PHONE)
                onErrorWithInternetCheck(e)
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                storedVerificationId = verificationId
                setState(AuthState.SHOW_TIMER)
            }
        }

    private fun signInWithPhoneAuthCredential(code: String) {
        // getCredential can throw on bad arguments; that is caught and shown as a wrong code.
        try {
            val credential = PhoneAuthProvider.getCredential(storedVerificationId, code)
            auth.signInWithCredential(credential).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    login(phone)
                } else {
                    onError(Throwable(task.exception?.localizedMessage ?: ""))
                }
            }
        } catch (e: Exception) {
            onError(UserWarningThrowable(R.string.you_entered_wrong_code))
        }
    }

    /**
     * Confirms the phone with the backend. An HTTP 404 opens registration instead of an error,
     * while any other failure shows the error and the repeat button. An empty phone is ignored.
     */
    fun login(phone: String) {
        if (phone.isNotEmpty()) {
            repository.verifyFireBase(phone, {
                onLoginSuccess()
            }, {
                when (it) {
                    is HttpException -> {
                        if (it.code() == 404) {
                            openRegister.postValue(true)
                        } else {
                            onErrorWithInternetCheck(it)
                            setState(AuthState.SHOW_REPEAT_BUTTON)
                        }
                    }
                    else -> {
                        onErrorWithInternetCheck(it)
                        setState(AuthState.SHOW_REPEAT_BUTTON)
                    }
                }
            })
        }
    }

    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }

    private fun stopTheTimer() {
        // Calling onFinish directly clears timerTime and posts SHOW_REPEAT_BUTTON before cancel
        // stops further ticks.
        timer?.onFinish()
        timer?.cancel()
    }

    private fun reverseTimer() {
        // Cancelling the previous timer keeps a resend from running two countdowns into timerTime.
        timer?.cancel()
        timerTime.postValue("")
        val MAX_SECONDS = 180

        // 180 * 1000 + 1000 = 181000 ms with a tick every 1000 ms; the extra second lets the
        // countdown span the full 180 seconds.
        timer = object : CountDownTimer((MAX_SECONDS * 1000 + 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timerTime.value = createTimeMinutsFrom(millisUntilFinished)
            }

            override fun onFinish() {
                timerTime.postValue("")
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }
        }
        timer!!.start()
    }

    /**
     * Cancelling here keeps the timer from posting to LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        timer?.cancel()
        timer = null
        super.onCleared()
    }

}
