/*
 * Runs the phone-number verification screen, passing user input into AuthViewModel and redrawing
 * the screen from its LiveData. Text watchers and the buttons write phone, code and countryCode
 * into the view model and call setState or setNextState to move through AuthState. Observers on
 * state, timerTime and showRepeatButton toggle the next button, repeat button and timer. Observers
 * on userLoginSuccess and openRegister leave for the main or register screen. Observers are
 * attached before the views are looked up, so they reach the views only through nullable fields
 * and safe calls.
 */
package com.syretra.ou7.screen.launch.auth.phone

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import com.hbb20.CountryCodePicker
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.main.MainActivity

class AuthActivity : BaseActivityWithViewModel<AuthViewModel>() {

    /**
     * Assigned in onCreate before any observer, watcher or click listener can read it.
     */
    override lateinit var viewModel: AuthViewModel

    private var back: ImageView? = null
    private var codePicker: CountryCodePicker? = null

    private var phoneEditText: EditText? = null
    private var phoneTextWatcher: TextWatcher? = null
    private var codeEditText: EditText? = null
    private var codeTextWatcher: TextWatcher? = null
    private var repeatButton: Button? = null
    private var timerTextView: TextView? = null
    private var nextButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth)
        viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        viewModel.state.observe(this, {
            // A null state is skipped. Any state not listed here, such as GET_CODE_TAP, leaves the
            // views as they are.
            when(it ?: return@observe) {
                AuthState.ENTER_PHONE -> {
                    repeatButton?.visibility = View.INVISIBLE
                    repeatButton?.isEnabled = false
                    timerTextView?.visibility = View.GONE
                    nextButton?.text = resources.getString(R.string.receive_verification_code)
                    nextButtonEnable(true)
                }
                // Only the next button changes here; the repeat button and timer visibility come
                // from the showRepeatButton observer.
                AuthState.SHOW_REPEAT_BUTTON -> {
                    nextButtonEnable(true)
                }
                // Next stays disabled in this state, and the code watcher calls setNextState
                // itself once six characters are typed.
                AuthState.SHOW_TIMER -> {
                    codeEditText?.requestFocus()
                    nextButton?.text = resources.getString(R.string.verify_phone_number)
                    nextButtonEnable(false)
                }
                else -> { }
            }
        })

        viewModel.userLoginSuccess.observe(this, {
            if (it) {
                // All WorkManager work for the app is cancelled before the main screen opens.
                // finish() then drops this screen so back does not return to it.
                cancelProgramPush()
                openMainActivity()
                finish()
            }
        })

        viewModel.openRegister.observe(this, {
            if (it) {
                // The phone, code and country code typed so far travel to the register screen as
                // intent extras.
                openRegisterActivity(viewModel.phone, viewModel.code, viewModel.countryCode)
            }
        })

        viewModel.timerTime.observe(this, {
            timerTextView?.text = it
        })

        viewModel.showRepeatButton.observe(this, {
            if (it) {
                repeatButton?.visibility = View.VISIBLE
                repeatButton?.isEnabled = true
                timerTextView?.visibility = View.GONE
            } else {
                repeatButton?.visibility = View.INVISIBLE
                repeatButton?.isEnabled = false
                timerTextView?.visibility = View.VISIBLE
            }

        })

        super.onCreate(savedInstanceState)

        back = findViewById(R.id.back)
        back?.setOnClickListener { goToMainAuth() }

        phoneEditText = findViewById(R.id.phone)
        phoneTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Removes spaces, dashes and parentheses, so "(555) 123-4567" is stored as
                // "5551234567".
                viewModel.phone = s.toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "")
                // Subtracts the country code's length from the digit count. With "us",
                // "5551234567" gives 10 - 2 = 8, so ENTER_PHONE is set and next is enabled.
                // "12345" gives 3, so nothing happens.
                if (viewModel.phone.length - viewModel.countryCode.length >= 5) {
                    viewModel.setState(AuthState.ENTER_PHONE)
                }
            }
            override fun afterTextChanged(s: Editable?) { }
        }
        phoneEditText?.addTextChangedListener(phoneTextWatcher)
        phoneEditText?.requestFocus()

        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.code = s.toString()
                // Runs on every change while the length is six or more, so typing a seventh
                // character calls setNextState again.
                if ((s?.length ?: 0) >= 6) {
                    viewModel.setNextState()
                }
            }
            override fun afterTextChanged(s: Editable?) { }
        }
        codeEditText?.addTextChangedListener(codeTextWatcher)

        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener {
            // Clearing the field fires the code watcher, which stores an empty code in the view
            // model before GET_CODE_TAP is set.
            codeEditText?.setText("")
            repeatButton?.isEnabled = false
            viewModel.setState(AuthState.GET_CODE_TAP)
        }

        timerTextView = findViewById(R.id.timer)

        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener {
            // Disabled at once so repeated taps cannot call setNextState twice; only a state
            // observer enables it again.
            nextButton?.isEnabled = false
            viewModel.setNextState()
        }

        codePicker = findViewById(R.id.codePicker)
        codePicker?.let { codePicker ->
            codePicker.setOnCountryChangeListener {
                // Stored in lowercase to match the "us" fallback used at startup.
                viewModel.countryCode = codePicker.selectedCountryNameCode.lowercase()
            }
            codePicker.registerCarrierNumberEditText(phoneEditText)
        }

        // Reads the picker's initial country once the views are bound, and uses "us" if the picker
        // view is missing.
        viewModel.countryCode = codePicker?.selectedCountryNameCode?.lowercase() ?: "us"
        // Next starts disabled until the phone watcher sets ENTER_PHONE.
        nextButtonEnable(false)
    }

    override fun onRetry() {

    }

    /**
     * Back does not pop the stack; it starts the Google sign-in screen and finishes this one.
     */
    override fun onBackPressed() {
        goToMainAuth()
    }

    private fun goToMainAuth() {
        startActivity(Intent(this, AuthGoogleActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openRegisterActivity(phone: String, code: String, countryCode: String) {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_phone", phone)
        intent.putExtra("bundle_code", code)
        intent.putExtra("bundle_country_code", countryCode)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)

        finish()
    }

    private fun cancelProgramPush() {
        val workManager = WorkManager.getInstance(application)
        workManager.cancelAllWork()
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    private fun nextButtonEnable(isEnable: Boolean) {
        if (isEnable) {
            nextButton?.isEnabled = true
            // Full alpha when enabled and half alpha when disabled give a visible cue as well as
            // blocking taps.
            nextButton?.alpha = 1f
        } else {
            nextButton?.isEnabled = false
            nextButton?.alpha = 0.5f
        }
    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both watchers are detached only after super.onDestroy has run.
        phoneEditText?.removeTextChangedListener(phoneTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    override fun finish() {
        super.finish()
        // Every finish, including those in goToMainAuth and openRegisterActivity, runs this
        // override. It replaces the transition set just before it with these slide-out animations.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
