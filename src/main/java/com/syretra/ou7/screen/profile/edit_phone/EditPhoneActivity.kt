/*
 * Drives a screen for changing the account phone number: it collects a number, has Firebase send a
 * verification code to it, then takes the code. Text changes and taps go into EditPhoneViewModel,
 * and its LiveData streams (state, timer text, repeat-button flag) drive the buttons and timer
 * here. When the view model emits a number on fireBaseGetCode, the activity starts Firebase phone
 * verification with the view model's callbacks. The flow ends either with finish on success or
 * with RegisterActivity opened carrying phone, code and country. Observers are registered before
 * views are bound, so each observer reaches views through null-safe calls.
 */
package com.syretra.ou7.screen.profile.edit_phone

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CountryCodePicker
import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.phone.AuthState
import com.syretra.ou7.screen.auth.register.RegisterActivity
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.main.MainActivity
import java.util.Locale
import java.util.concurrent.TimeUnit

class EditPhoneActivity : BaseActivityWithViewModel<EditPhoneViewModel>(){

    /**
     * Assigned at the start of onCreate, before super.onCreate runs.
     */
    override lateinit var viewModel: EditPhoneViewModel
    private var nextButton: Button? = null
    private var repeatButton: Button? = null
    private var timerTextView: TextView? = null
    private var back: TextView? = null
    private var phoneEditText: EditText? = null
    private var codeEditText: EditText? = null
    private var codeContainer: CardView? = null
    private var phoneTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null
    private var codePicker: CountryCodePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_phone)

        viewModel = ViewModelProvider(this).get(EditPhoneViewModel::class.java)
        // Only three AuthState values change the UI here; any other value falls into the empty
        // else branch.
        viewModel.state.observe(this, object : Observer<AuthState>{
            override fun onChanged(state: AuthState?) {
                when(state){
                    // Code was requested: focus moves to the code field and the next button
                    // becomes a dimmed, disabled "verify" button.
                    AuthState.SHOW_TIMER ->{
                        codeEditText?.requestFocus()
                        nextButton?.text = resources.getString(R.string.verify_phone_number)
                        nextButtonEnable(false)
                    }


                    AuthState.SHOW_REPEAT_BUTTON ->{
                        nextButtonEnable(true)
                    }

                    // Reached on every phone keystroke (see the phone watcher), so editing the
                    // number hides the repeat button and timer and restores the "receive code"
                    // label.
                    AuthState.ENTER_PHONE ->{
                        repeatButton?.visibility = View.INVISIBLE
                        repeatButton?.isEnabled = false
                        timerTextView?.visibility = View.GONE
                        nextButton?.text = resources.getString(R.string.receive_verification_code)
                        nextButtonEnable(true)
                    }

                    else ->{}
                }
            }
        })

        viewModel.userLoginSuccess.observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                if(t){
                    finish()
                }
            }
        })

        viewModel.openRegister.observe(this, object : Observer<Boolean>{ override fun onChanged(t: Boolean) {
            if(t){
                // Phone, code and country are read from the view model at the moment the flag
                // turns true.
                openRegisterActivity(viewModel.phone, viewModel.code, viewModel.countryCode)
            }
        }
        })

        viewModel.timerTime.observe(this, object : Observer<String>{ override fun onChanged(t: String?) {
            timerTextView?.text = t
        }})

        // Shows exactly one of the repeat button and the timer; the button goes INVISIBLE, keeping
        // its layout space, while the timer goes GONE.
        viewModel.showRepeatButton.observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                if(t){
                    repeatButton?.visibility = View.VISIBLE
                    repeatButton?.isEnabled = true
                    timerTextView?.visibility = View.GONE
                }else{
                    repeatButton?.visibility = View.INVISIBLE
                    repeatButton?.isEnabled = false
                    timerTextView?.visibility = View.VISIBLE
                }
            }
        })

        // Each emitted number starts a new Firebase code request.
        viewModel.fireBaseGetCode.observe(this, object : Observer<String>{
            override fun onChanged(t: String) {
                getFireBase(t)
            }
        })

        // Called only after setContentView and all observers are set up.
        super.onCreate(savedInstanceState)

        back = findViewById(R.id.back)
        // Hides the keyboard using the code field's window token before closing.
        back?.setOnClickListener {
            codeEditText?.let{ code->
                val imm:InputMethodManager? = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(code.windowToken,0)
            }
            finish()
        }

        phoneEditText = findViewById(R.id.phone)
        phoneTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Strips the picker's formatting characters from the entered number
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, "(90) 123-45-67" becomes "901234567"; only spaces, dashes and
                // parentheses are removed.
                viewModel.phone = s.toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "")
                viewModel.setState(AuthState.ENTER_PHONE)
            }

            override fun afterTextChanged(s: Editable?) {}
        }

        phoneEditText?.addTextChangedListener(phoneTextWatcher)

        phoneEditText?.requestFocus()

        codeContainer = findViewById(R.id.codeCard)

        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.code = s.toString()
                // Parsed as (length ?: 0) >= 6, so null text counts as zero and the view model
                // advances once six or more characters are entered.
                if(s?.length ?: 0 >= 6){
                    viewModel.setNextState()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        codeEditText?.addTextChangedListener(codeTextWatcher)


        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener {
            // Clearing the field fires the code watcher with empty text, which resets
            // viewModel.code without advancing.
            codeEditText?.setText("")
            repeatButton?.isEnabled = false
            viewModel.setState(AuthState.GET_CODE_TAP)
        }

        timerTextView = findViewById(R.id.timer)

        nextButton = findViewById(R.id.next)
        // Unlocks code entry and disables itself until an observed state re-enables it.
        nextButton?.setOnClickListener {
            codeEditText?.isEnabled = true
            codeContainer?.alpha = 1f
            nextButton?.isEnabled = false
            viewModel.setNextState()
        }

        codePicker = findViewById(R.id.codePicker)
        // Later picks store nameCode as the picker reports it.
        codePicker?.setOnCountryChosen {
            viewModel.countryCode = it.nameCode
        }

        // Lets the picker format the carrier number in the phone field, which is why the watcher
        // strips formatting characters.
        codePicker?.setEditTextRegisteredCarrierNumber(phoneEditText)

        // Initial country, lowercased with the default locale; "uz" is used when the picker or its
        // name code is null.
        viewModel.countryCode = codePicker?.selectedCountryNameCode?.lowercase(Locale.getDefault()) ?: "uz"
    }


    /**
     * Passes the values under the "bundle_*" keys and finishes, so this screen does not stay
     * behind RegisterActivity.
     */
    private fun openRegisterActivity(phone: String, code: String, countryCode: String){
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_phone", phone)
        intent.putExtra("bundle_code", code)
        intent.putExtra("bundle_country_code", countryCode)
        startActivity(intent)
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openMainActivity(){
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Disabled buttons are also dimmed to half opacity.
     */
    private fun nextButtonEnable(enable: Boolean){
        if(enable){
            nextButton?.isEnabled = true
            nextButton?.alpha = 1f
        }else{
            nextButton?.isEnabled = false
            nextButton?.alpha = 0.5f
        }
    }

    /**
     * Requests an SMS code with a 60-second timeout, bound to this activity; all results go to the
     * view model's verificationCallbacks.
     */
    private fun getFireBase(phone: String){
        val options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
            .setPhoneNumber(phone)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(this)
            .setCallbacks(viewModel.verificationCallbacks)
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /**
     * Shows the error dialog without its button; onRetry below does nothing.
     */
    override fun onInternetError() {
        val dialog = InternetErrorDialog(this, R.style.MaterialDialogSheet)
        dialog.setNeedButton(false)
        dialog.show()
    }

    /**
     * Detaches both watchers created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        phoneEditText?.removeTextChangedListener(phoneTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    override fun onRetry() {}

    /**
     * Applies the exit animation to every finish call, including back, successful login and the
     * register hand-off.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up);
    }
}
