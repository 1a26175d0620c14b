/*
 * Drives a phone-number login screen as a state machine over AuthState. When countryCode equals
 * "uz" (in any letter case) it uses a backend SMS flow, and otherwise it uses Firebase phone
 * authentication. The UI calls setNextState or setState, and each state change posts LiveData
 * events and may start network calls, a countdown or a sign-in. Firebase results arrive through
 * verificationCallbacks, which store the verification id that signInWithPhoneAuthCredential later
 * passes to getCredential. Both flows end either in onLoginSuccess or in openRegister when the
 * backend answers 404.
 */
package com.syretra.ou7.screen.auth.phone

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
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.createTimeMinutsFrom
import retrofit2.HttpException

class AuthViewModel : BaseViewModel() {

    /**
     * Remaining-time text for the countdown; it is posted as "" whenever the timer is reset,
     * stopped or finished.
     */
    var timerTime: SingleLiveEvent<String>

    var openRegister: SingleLiveEvent<Boolean>
    var fireBaseGetCode: SingleLiveEvent<String>
    var userLoginSuccess: SingleLiveEvent<Boolean>

    var showRepeatButton: SingleLiveEvent<Boolean>
    val state: MutableLiveData<AuthState>

    /**
     * Written only by onCodeSent, so it stays empty until Firebase reports that a code was sent.
     */
    private var storedVerificationId: String = ""
    private var timer: CountDownTimer? = null

    private val repository: AuthRepository

    private var auth: FirebaseAuth = FirebaseAuth.getInstance()
    var countryCode: String = ""
    var phone: String = ""
    var code: String = ""

    init {
        timerTime = SingleLiveEvent<String>()
        state = MutableLiveData(AuthState.ENTER_PHONE)
        showRepeatButton = SingleLiveEvent<Boolean>()
        openRegister = SingleLiveEvent<Boolean>()
        fireBaseGetCode = SingleLiveEvent<String>()
        repository = App.networkComponent.authRepository()
        userLoginSuccess = SingleLiveEvent<Boolean>()
    }

    /**
     * The new state is posted before its side effect runs, and postValue is delivered later on the
     * main thread, so state.value can still hold the previous state while that side effect
     * executes.
     */
    fun setState(field: AuthState) {
        state.postValue(field)
        when (field) {
            AuthState.ENTER_PHONE -> {
            }
            // "uz" numbers go through the backend SMS flow, all others through Firebase
            AuthState.GET_CODE_TAP -> {
                if (countryCode.equals("uz", true)) getSMSCode(phone, 3)
                else getFireBase(phone)
            }
            AuthState.SHOW_TIMER -> {
                showRepeatButton.postValue(false)
                reverseTimer()
            }
            AuthState.SHOW_REPEAT_BUTTON -> {
                showRepeatButton.postValue(true)
            }
            AuthState.VERIFY_TAP -> {
                if (countryCode.equals("uz", true)) verifyAndLoginWithSMS(phone, code)
                else signInWithPhoneAuthCredential(code)
            }
            AuthState.SUCCESS -> {
                stopTheTimer()
            }
        }
    }

    fun setNextState() {

        // ENTER_PHONE and GET_CODE_TAP both request a code, while SHOW_TIMER and
        // SHOW_REPEAT_BUTTON both verify the entered code. A null value or VERIFY_TAP matches no
        // branch and does nothing.
        when (state.value) {
            AuthState.ENTER_PHONE,
            AuthState.GET_CODE_TAP
            -> setState(AuthState.GET_CODE_TAP)
            AuthState.SHOW_TIMER -> {
                setState(AuthState.VERIFY_TAP)
            }
            AuthState.SHOW_REPEAT_BUTTON -> {
                setState(AuthState.VERIFY_TAP)
            }
            AuthState.SUCCESS -> stopTheTimer()
        }
    }

    private fun getSMSCode(phone: String, type: Int) {
        // Requires at least five characters beyond the length of countryCode; for example,
        // countryCode "uz" with phone "+99890" gives 6 - 2 = 4, which fails and shows the
        // fill-phone warning.
        if (phone.isNotEmpty() && phone.length - countryCode.length - 0 >= 5) {
            prefs.userPhone = phone
            repository.getCode(phone, type, {
                setState(AuthState.SHOW_TIMER)
            }, {
                // A 404 from the code request opens registration and leaves the state unchanged;
                // any other error returns to ENTER_PHONE.
                if ((it as? HttpException)?.code() == 404) openRegister.postValue(true)
                else {
                    setState(AuthState.ENTER_PHONE)
                    onErrorWithInternetCheck(it)
                }
            })
        } else onError(UserWarningThrowable(R.string.fill_phone_number))
    }

    private fun getFireBase(phone: String) {
        if (phone.isNotEmpty() && phone.length - countryCode.length - 0 >= 5) {
            prefs.userPhone = phone
            // Only hands the phone to the observer, which is expected to start Firebase
            // verification with verificationCallbacks.
            fireBaseGetCode.postValue(phone)
        } else onError(UserWarningThrowable(R.string.fill_phone_number))
    }

    private fun verifyAndLoginWithSMS(phone: String, code: String) {
        // If phone or code is empty, nothing happens and no error is shown.
        if (phone.isNotEmpty() && code.isNotEmpty()) {
            setProgress(true)
            repository.verifySMS(phone, code, {
                onLoginSuccess()
                setProgress(false)
            }, {
                setProgress(false)
                onErrorWithInternetCheck(it)
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }, {
                openRegister.postValue(true)
                setProgress(false)
            })
        }
    }

    private fun signInWithPhoneAuthCredential(code: String) {
        try {
            // Any exception thrown while building the credential or attaching the listener is
            // reported as a wrong code.
            val credential = PhoneAuthProvider.getCredential(storedVerificationId, code)
            auth.signInWithCredential(credential).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    login(phone)
                } else {
                    // Firebase failures are shown with their localized message, or an empty
                    // message when there is none.
                    onError(Throwable(task.exception?.localizedMessage ?: ""))
                }
            }
        } catch (e: Exception) {
            onError(UserWarningThrowable(R.string.you_entered_wrong_code))
        }
    }

    /**
     * Exchanges the phone with the backend after Firebase sign-in; 404 opens registration, other
     * errors show the repeat button.
     */
    fun login(phone: String) {
        if (phone.isNotEmpty())
            repository.loginFireBase(phone, {
                onLoginSuccess()
            }, {
                if ((it as? HttpException)?.code() != 404) {
                    onErrorWithInternetCheck(it)
                    setState(AuthState.SHOW_REPEAT_BUTTON)
                } else openRegister.postValue(true)
            })
    }

    private fun onLoginSuccess() {
        userLoginSuccess.postValue(true)
    }

    private fun stopTheTimer() {
        timerTime.postValue("")
        timer?.cancel()
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    private fun reverseTimer() {
        timer?.cancel()
        timerTime.postValue("")
        // Counts down 181 seconds in one-second ticks. onTick assigns value directly, which
        // LiveData allows only on the main thread.
        timer = object : CountDownTimer(181_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timerTime.value = createTimeMinutsFrom(millisUntilFinished)
            }

            override fun onFinish() {
                timerTime.postValue("")
                // When the countdown ends, the user is offered a new code instead of waiting.
                setState(AuthState.SHOW_REPEAT_BUTTON)
            }
        }
        timer?.start()
    }

    var verificationCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Instant or automatic verification skips code entry and the stored verification id,
            // going straight to the backend login.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                login(phone)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                val message = e.localizedMessage
                Log.e("FIRE_BASE", message ?: "")
                // A failed Firebase request sends the screen back to phone entry.
                setState(AuthState.ENTER_PHONE)
                onErrorWithInternetCheck(e)
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // Must be stored before the user submits a code, because
                // signInWithPhoneAuthCredential reads it.
                storedVerificationId = verificationId
                setState(AuthState.SHOW_TIMER)
            }
        }
}
