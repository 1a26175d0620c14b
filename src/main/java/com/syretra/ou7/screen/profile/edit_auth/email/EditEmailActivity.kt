/*
 * Collects an email and a verification code: text watchers copy what is typed into
 * EditEmailViewModel and push its state forward, while LiveData observers turn the state, the
 * timer text and the repeat-button flag into view changes. An email that matches the pattern sets
 * ENTER_PHONE, which enables the next button; tapping it calls setNextState, and once six or more
 * code characters are typed setNextState is called without a tap. A true userLoginSuccess opens
 * MainActivity and closes this screen. The view model is assigned in onCreate before any watcher
 * or observer that uses it is set up.
 */
package com.syretra.ou7.screen.profile.edit_auth.email

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.phone.AuthState
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.main.MainActivity

class EditEmailActivity : BaseActivityWithViewModel<EditEmailViewModel>() {

    override fun onRetry() = Unit

    private var emailTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null
    override lateinit var viewModel: EditEmailViewModel

    private var emailEditText: EditText? = null
    private var codeEditText: EditText? = null
    private var back: TextView? = null
    private var repeatButton: Button? = null
    private var timerTextView: TextView? = null
    private var nextButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_email)
        // viewModel is assigned before super.onCreate, so the lateinit property is already set for
        // anything super.onCreate reads.
        viewModel = ViewModelProvider(this).get(EditEmailViewModel::class.java)
        super.onCreate(savedInstanceState)

        emailEditText = findViewById(R.id.email)
        emailTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(nonFilterText: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel.email = nonFilterText.toString()
                // Only a full Patterns.EMAIL_ADDRESS match moves to ENTER_PHONE, and each
                // keystroke that keeps the text matching sends it again.
                if (Patterns.EMAIL_ADDRESS.matcher(nonFilterText.toString()).matches()) {
                    viewModel.setState(AuthState.ENTER_PHONE)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
        emailEditText?.apply {
            addTextChangedListener(emailTextWatcher)
            requestFocus()
        }

        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(sec: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel.code = sec.toString()
                // Null text counts as length 0. At six characters, for example "123456",
                // setNextState runs, and each later change that keeps six or more characters runs
                // it again.
                if (sec?.length?:0 >= 6) {
                    viewModel.setNextState()
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
        codeEditText?.addTextChangedListener(codeTextWatcher)

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            codeEditText?.let { et ->
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(et.windowToken, 0)
            }
            finish()
        }

        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener {
            // Clearing the field fires the code watcher with empty text, which resets
            // viewModel.code without advancing. The button then disables itself so repeated taps
            // can't send several requests before the state changes.
            codeEditText?.setText("")
            repeatButton?.isEnabled = false
            viewModel.setState(AuthState.GET_CODE_TAP)
        }

        timerTextView = findViewById(R.id.timer)

        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener {
            // Disabled at once to block double taps; the state observer enables it again on
            // ENTER_PHONE or SHOW_REPEAT_BUTTON.
            nextButton?.isEnabled = false
            viewModel.setNextState()
        }

        // The button starts faded and disabled until a valid email brings ENTER_PHONE.
        nextButtonEnable(false)

        // Null values are ignored, and states without a branch leave the views as they are.
        viewModel.state.observe(this, Observer {
            if (it != null) {
                when (it) {
                    AuthState.ENTER_PHONE -> {
                        repeatButton?.visibility = View.INVISIBLE
                        repeatButton?.isEnabled = false
                        timerTextView?.visibility = View.GONE
                        nextButton?.text = resources.getString(R.string.receive_verification_code)
                        nextButtonEnable(true)
                    }

                    AuthState.SHOW_TIMER -> {
                        codeEditText?.requestFocus()
                        nextButton?.text = resources.getString(R.string.verify_phone_number)
                        // The button stays disabled in SHOW_TIMER, so verification starts from the
                        // code watcher once six characters are entered.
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

        viewModel.userLoginSuccess.observe(this, Observer {
            if (it) {
                openMainActivity()
                finish()
            }
        })

        viewModel.timerTime.observe(this, Observer {
            timerTextView?.text = it
        })

        viewModel.showRepeatButton.observe(this, Observer {
            // The repeat button and the timer swap places. INVISIBLE keeps the button's layout
            // space, while the timer switches between GONE and VISIBLE.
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
    }

    private fun openRegisterActivity(email: String, code: String) {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_email", email)
        intent.putExtra("bundle_code", code)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Alpha 0.5 gives a disabled button a faded look alongside isEnabled false.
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


    override fun onDestroy() {
        super.onDestroy()
        // The watchers are removed so they stop calling into the view model after the screen is
        // destroyed.
        emailEditText?.removeTextChangedListener(emailTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    override fun finish() {
        // The exit animation is set after super.finish, so it applies to every close of this
        // screen, including the one from the back view.
        super.finish()
        overridePendingTransition(
            R.anim.slide_out_for_previous,
            R.anim.slide_out_up
        )
    }

}
