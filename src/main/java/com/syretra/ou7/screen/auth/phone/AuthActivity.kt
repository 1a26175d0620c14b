/*
 * Runs phone-number sign-in: the user picks a country and types a number, requests an SMS code,
 * enters it, and is then sent to the main screen or to registration. Text edits and taps are
 * written into AuthViewModel (phone, code, countryCode, setState, setNextState), and the activity
 * reacts to its LiveData. The state observer toggles the next and repeat buttons, and timerTime
 * and showRepeatButton drive the countdown. fireBaseGetCode starts Firebase phone verification
 * using the view model's callbacks, while userLoginSuccess and openRegister decide which screen
 * follows.
 */
package com.syretra.ou7.screen.auth.phone

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker
import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.google.AuthGoogleActivity
import com.syretra.ou7.screen.auth.register.RegisterActivity
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.main.MainActivity
import java.util.concurrent.TimeUnit

/**
 * Supplies the viewModel, onInternetError and onRetry members declared by
 * BaseActivityWithViewModel.
 */
class AuthActivity : BaseActivityWithViewModel<AuthViewModel>() {

    /**
     * View references stay null until onCreate looks them up after super.onCreate, so every use
     * goes through safe calls.
     */
    private var nextButton: Button? = null
    private var repeatButton: Button? = null
    private var codeEditText: EditText? = null
    private var phoneEditText: EditText? = null
    private var timerTextView: TextView? = null
    private var feedback: TextView? = null
    private var toPhone: Button? = null
    private var codePicker: CountryCodePicker? = null

    /**
     * Kept as fields so onDestroy can remove the same watcher instances that were added.
     */
    private var phoneTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null

    /**
     * Assigned right after setContentView in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: AuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth)
        viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        // Observers are registered before the views are found, but LiveData delivers only once the
        // activity is started, and by then onCreate has assigned every view.
        viewModel.state.observe(this@AuthActivity, Observer {
            it?.let {
                when (it) {
                    // Because the phone watcher sets ENTER_PHONE on every edit, changing the
                    // number hides the repeat button and timer and re-enables the next button.
                    AuthState.ENTER_PHONE -> {
                        repeatButton?.visibility = View.INVISIBLE
                        repeatButton?.isEnabled = false
                        timerTextView?.visibility = View.GONE
                        nextButton?.text = resources.getString(R.string.receive_verification_code)
                        nextButtonEnable(true)
                    }
                    // The next button stays dimmed here until SHOW_REPEAT_BUTTON or ENTER_PHONE
                    // re-enables it; any other state, such as GET_CODE_TAP, leaves the UI
                    // unchanged.
                    AuthState.SHOW_TIMER -> {
                        codeEditText?.requestFocus()
                        nextButton?.text = resources.getString(R.string.verify_phone_number)
                        nextButtonEnable(false)
                    }
                    AuthState.SHOW_REPEAT_BUTTON -> nextButtonEnable(true)
                    else -> {
                    }
                }
            }
        })

        // openMainActivity does not finish by itself, so finish is called here, and the finish
        // override adds the exit animation.
        viewModel.userLoginSuccess.observe(this, Observer {
            if (it) {
                openMainActivity()
                finish()
            }
        })

        viewModel.openRegister.observe(this, Observer {
            if (it) {
                openRegisterActivity(viewModel.phone, viewModel.code, viewModel.countryCode)
            }
        })

        viewModel.timerTime.observe(this, Observer { time ->
            timerTextView?.text = time
        })

        // Swaps the countdown for the repeat button; INVISIBLE keeps the button's layout space,
        // while GONE collapses the timer.
        viewModel.showRepeatButton.observe(this, Observer {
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

        // Each emitted phone value starts a separate verification request.
        viewModel.fireBaseGetCode.observe(this, Observer { phone ->
            getFireBase(phone)
        })

        super.onCreate(savedInstanceState)

        phoneEditText = findViewById(R.id.phone)
        phoneTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Strips formatting characters, so "(90) 123-45-67" becomes "901234567".
                viewModel.phone =
                    s.toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "")
                viewModel.setState(AuthState.ENTER_PHONE)
            }
        }
        phoneEditText?.let { editText ->
            editText.addTextChangedListener(phoneTextWatcher)
            editText.requestFocus()
        }

        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                viewModel.code = s.toString()
                // Every change that leaves 6 or more characters calls setNextState again;
                // shortening the code below 6 does not undo an earlier call.
                if ((s?.length ?: 0) >= 6) viewModel.setNextState()
            }

        }

        codeEditText?.addTextChangedListener(codeTextWatcher)

        feedback = findViewById(R.id.feedback)
        feedback?.setOnClickListener {
            openEmail()
        }

        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener {
            // Clearing the field fires the code watcher, which resets viewModel.code to an empty
            // string before the new request.
            codeEditText?.setText("")
            repeatButton?.isEnabled = false
            viewModel.setState(AuthState.GET_CODE_TAP)
        }

        timerTextView = findViewById(R.id.timer)

        toPhone = findViewById(R.id.to_phone)
        toPhone?.setOnClickListener {
            goToMainAuth()
        }

        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener {
            // Disabled at once so a second tap cannot advance the state again; only
            // nextButtonEnable(true) in the state observer turns it back on.
            nextButton?.isEnabled = false
            viewModel.setNextState()
        }

        codePicker = findViewById(R.id.codePicker)
        codePicker?.let { picker ->
            picker.setOnCountryChosen { country: CCPCountry ->
                viewModel.countryCode = country.nameCode
            }
            // Registers the phone field with the picker, so the picker works with the number typed
            // there.
            picker.setEditTextRegisteredCarrierNumber(phoneEditText)
        }

        // The initial value is lowercased, but the country-chosen callback stores nameCode
        // unchanged; the literal fallback applies only when no picker is found.
        viewModel.countryCode = codePicker?.selectedCountryNameCode?.toLowerCase() ?: "uz"

    }

    /**
     * Open email service to send email
     */
    private fun openEmail() {
        // The mailto selector narrows the chooser to apps that handle email while the ACTION_SEND
        // intent still carries recipient, subject and body.
        val openEmailIntent = Intent(Intent.ACTION_SENDTO)
        openEmailIntent.data = Uri.parse("mailto:")

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")
        // Device manufacturer and model, OS release with SDK level, and app name are appended as
        // small HTML paragraphs after a greeting and a hard-coded app version line.
        val modelHtml =
            "<small><p>" + "Device Model: " + Build.MANUFACTURER + " " + Build.MODEL + "</p></small>"
        val sysVersionHtml =
            "<small><p>System Version:  " + Build.VERSION.RELEASE + " SDK(" + Build.VERSION.SDK_INT + ")" + "</p></small>"
        val appNameHtml =
            "<small><p>App Name: " + getString(R.string.app_name) + "</p></small>"
        emailIntent.putExtra(
            Intent.EXTRA_TEXT, Html.fromHtml(
                "<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> <br></br><br></br><br></br>" +
                        "<small><p>Вот информация, которая вам может понадобиться:</p></small>" +
                        "<br></br><br></br><br></br><br></br>"
                        + modelHtml + sysVersionHtml + appNameHtml +
                        "<small><p>App version: 1.10.1</p></small>"
            )
        )
        emailIntent.selector = openEmailIntent
        startActivity(Intent.createChooser(emailIntent, "Send feedback to XYZ"))
    }

    /**
     * Finishing removes this screen from the back stack, so Back from the Google sign-in screen
     * does not return here.
     */
    private fun goToMainAuth() {
        startActivity(Intent(this, AuthGoogleActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    /**
     * Open register activity
     */
    private fun openRegisterActivity(phone: String, code: String, countryCode: String) {
        // Passes the typed phone, entered code and country code as string extras under the
        // bundle_* keys.
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_phone", phone)
        intent.putExtra("bundle_code", code)
        intent.putExtra("bundle_country_code", countryCode)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    /**
     * Open main activity
     */
    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Set enable if needed
     * @param enable - enable or disable
     */
    private fun nextButtonEnable(enable: Boolean) {
        // Disabled buttons are shown at half opacity, and enabled ones at full opacity.
        if (enable) {
            nextButton?.isEnabled = true
            nextButton?.alpha = 1f
        } else {
            nextButton?.isEnabled = false
            nextButton?.alpha = 0.5f
        }
    }

    /**
     * Send verification code to phone number
     */
    private fun getFireBase(phone: String) {
        // Firebase sends the SMS and reports sent codes, automatic completion and failures to the
        // view model's verificationCallbacks. The 60-second timeout limits how long automatic code
        // retrieval is attempted.
        val options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
            .setPhoneNumber(phone)
            .setTimeout(60, TimeUnit.SECONDS)
            .setActivity(this)
            .setCallbacks(viewModel.verificationCallbacks)
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    override fun onInternetError() {
        // The dialog is shown with needButton set to false.
        val dialog = InternetErrorDialog(this, R.style.MaterialDialogSheet)
        dialog.needButton = false
        dialog.show()
    }

    override fun onRetry() {

    }

    /**
     * Detaches both watchers from their fields as the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        phoneEditText?.removeTextChangedListener(phoneTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    override fun finish() {
        // This exit transition runs on every finish(), including those from goToMainAuth and
        // openRegisterActivity, after their own overridePendingTransition call.
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
