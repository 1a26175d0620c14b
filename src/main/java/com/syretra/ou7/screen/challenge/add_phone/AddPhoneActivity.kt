/*
 * Drives a two-step phone verification screen: the user types a number, requests a code, then
 * types the code they received. Text watchers and buttons write phone, code and countryCode into
 * the EditPhoneViewModel and push state changes to it. LiveData observers turn the view model's
 * state, timer text and repeat flag back into button, label and visibility updates. Success either
 * finishes the screen or hands phone, code and country code to RegisterActivity. The observers are
 * registered before the views are looked up, so every view reference is nullable and reached
 * through safe calls.
 */
package com.syretra.ou7.screen.challenge.add_phone

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.hbb20.CountryCodePicker
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.phone.AuthState
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.profile.edit_auth.edit_phone.EditPhoneViewModel

/**
 * Every view field stays null until onCreate looks it up after super.onCreate, so each one is
 * reached with safe calls.
 */
class AddPhoneActivity : BaseActivityWithViewModel<EditPhoneViewModel>() {
    override lateinit var viewModel: EditPhoneViewModel

    private var back: ImageView? = null
    private var phoneEditText: EditText? = null
    private var codeEditText: EditText? = null
    private var feedback: TextView? = null
    private var codeContainer: CardView? = null
    private var repeatButton: Button? = null
    private var nextButton: Button? = null
    private var phoneTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null
    private var codePicker: CountryCodePicker? = null
    private var timerTextView: TextView?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_phone)

        viewModel = ViewModelProvider(this).get(EditPhoneViewModel::class.java)

        // Maps each AuthState to the next button's label and enabled state. States not listed,
        // such as GET_CODE_TAP, leave the views as they are.
        viewModel.state.observe(this, Observer { it ->
            it?.let {
                when(it) {
                    AuthState.ENTER_PHONE -> {
                        repeatButton?.visibility = View.INVISIBLE
                        repeatButton?.isEnabled = false

                        timerTextView?.visibility = View.GONE
                        nextButton?.text = resources.getString(R.string.receive_verification_code)

                        nextButtonEnable(true)
                    }
                    // After a code is requested, focus moves to the code field and the next button
                    // stays disabled until SHOW_REPEAT_BUTTON or a later ENTER_PHONE enables it
                    // again.
                    AuthState.SHOW_TIMER -> {
                        codeEditText?.requestFocus()
                        nextButton?.text = resources.getString(R.string.verify_phone_number)
                        nextButtonEnable(false)
                    }
                    AuthState.SHOW_REPEAT_BUTTON -> {
                        nextButtonEnable(true)
                    }
                    else -> {
                    }
                }
            }

        })

        viewModel.phoneChangedSuccess.observe(this, Observer { complete ->
            if (complete) {
                finish()
            }
        })

        viewModel.openRegister.observe(this, Observer { it ->
            if (it) {
                openRegisterActivity(viewModel.phone, viewModel.code, viewModel.countryCode)
            }
        })

        viewModel.timerTime.observe(this, Observer { time ->
            timerTextView?.text = time
        })

        // The repeat button and the timer label take turns. INVISIBLE keeps the button's layout
        // space, while GONE collapses the timer.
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

        // super.onCreate runs after the observers are attached but before any view is found. An
        // observer that fires this early only touches null references.
        super.onCreate(savedInstanceState)

        back = findViewById(R.id.back)

        back?.setOnClickListener {
            finish()
        }

        phoneEditText = findViewById(R.id.phone)

        phoneTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Strips spaces, dashes and parentheses before storing the number. For example,
                // "(12) 345-67" becomes "1234567".
                val phone = s.toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "")

                viewModel.phone = phone

                // Subtracts the length of the country name code, not a dialing code. With
                // "1234567" and a two-letter code, 7 - 2 = 5, which meets the threshold and
                // re-enables the next button.
                if ((viewModel.phone.length - viewModel.countryCode.length) >= 5) {
                    viewModel.setState(AuthState.ENTER_PHONE)
                }
            }
        }

        phoneEditText?.addTextChangedListener(phoneTextWatcher)



        phoneEditText?.requestFocus()


        codeContainer = findViewById(R.id.codeCard)

        codeEditText = findViewById(R.id.code)

        codeTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.code = s.toString()

                // Every change that leaves six or more characters calls setNextState again, so
                // typing past six characters advances the state once per keystroke.
                if ((s?.length ?: 0) >= 6) {
                    viewModel.setNextState()
                }
            }
        }
        codeEditText?.addTextChangedListener(codeTextWatcher)



        feedback = findViewById(R.id.feedback)
        feedback?.setOnClickListener {
            openEmail()
        }

        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener {
            // Clearing the field fires codeTextWatcher with empty text. That resets viewModel.code
            // to empty without advancing the state, because 0 is below 6.
            codeEditText?.setText("")

            repeatButton?.isEnabled = false
            viewModel.setState(AuthState.GET_CODE_TAP)
        }

        timerTextView = findViewById(R.id.timer)

        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener {
            // Unlocks the code entry area and disables the button so a second tap cannot advance
            // the state twice before an observer re-enables it.
            codeEditText?.isEnabled = true
            codeContainer?.alpha = 1f
            nextButton?.isEnabled = false
            viewModel.setNextState()
        }

        codePicker = findViewById(R.id.codePicker)

        codePicker?.setOnCountryChangeListener {


            // Stores the picker's lower-cased name code, or an empty string if the picker returns
            // none.
            viewModel.countryCode = codePicker?.selectedCountryNameCode?.toLowerCase() ?: ""
        }

        codePicker?.registerCarrierNumberEditText(phoneEditText)

        // Sets the initial value that the length check in phoneTextWatcher relies on. The fallback
        // here is a fixed code, unlike the empty fallback in the change listener.
        viewModel.countryCode = codePicker?.selectedCountryNameCode?.toLowerCase() ?: "uz"

        // The button starts disabled and is enabled only once the phone watcher moves the state to
        // ENTER_PHONE.
        nextButtonEnable(false)



    }

    /**
     * Builds an ACTION_SEND email with a fixed recipient, subject and an HTML body. The body
     * carries the device manufacturer and model, the OS release with its SDK level, and the app
     * name.
     */
    private fun openEmail() {
        val email = Intent(Intent.ACTION_SENDTO)
        email.data = Uri.parse("mailto:")

        val intent =
            Intent(android.content.Intent.ACTION_SEND)
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("support@company.example"))

        intent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")


        val modelMsg =
            "<small><p>Device Model: ${(Build.MANUFACTURER)} ${Build.MODEL}</p></small>"
        val version = "<small><p>System Version:  " + Build.VERSION.RELEASE + " SDK(" + Build.VERSION.SDK_INT + ")" + "</p></small>"
        val appName = "<small><p>App Name: ${getString(R.string.app_name)}</p></small>"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            Html.fromHtml(
                "<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> <br></br>" +
                        "<br></br><br></br><small><p>Вот информация, которая вам может понадобиться:</p></small>" +
                        "<br></br><br></br><br></br><br></br>" +
                        "${modelMsg}" +
                        "${version}" +
                        "${appName}" +
                        "<small><p>App version: 3.5</p></small>"
            )
        )
        // The mailto SENDTO selector limits the chooser to apps that handle mailto, while the send
        // intent keeps its recipient, subject and body extras.
        intent.selector = email
        startActivity(Intent.createChooser(intent, "Send feedback to OU7"))
    }

    /**
     * RegisterActivity must read these values under the same "bundle_" keys. Calling finish
     * removes this screen, so going back from registration skips it.
     */
    private fun openRegisterActivity(phone: String, code: String, countryCode: String) {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_phone", phone)
        intent.putExtra("bundle_code", code)
        intent.putExtra("bundle_country_code", countryCode)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }


    /**
     * A disabled button is also dimmed to half opacity, so the enabled and disabled looks always
     * change together.
     */
    private fun nextButtonEnable(enable: Boolean) {
        if (enable) {
            nextButton?.isEnabled = true
            nextButton?.alpha = 1f
        } else {
            nextButton?.isEnabled = false
            nextButton?.alpha = 0.5f
        }
    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    override fun onRetry() {
    }

    /**
     * The watchers are detached so they no longer fire into the view model after the screen is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        phoneEditText?.removeTextChangedListener(phoneTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    /**
     * Every exit passes through this override, including the back arrow, a successful phone change
     * and the hand-off to registration. The keyboard is hidden while a focused view still exists,
     * then the slide-out transition is applied.
     */
    override fun finish() {
        val view = currentFocus
        // hide the soft keyboard before leaving the screen
        if (view != null) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        super.finish()

        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
