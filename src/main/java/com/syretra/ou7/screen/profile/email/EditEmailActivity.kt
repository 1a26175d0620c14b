/*
 * Drives a two-step email change screen: the user types an email, requests a code, then enters
 * that code, while the view model holds the flow and this activity only mirrors it. Text watchers
 * and button clicks push input and state changes into the view model, and LiveData observers turn
 * its state, timer text, repeat-button flag and login result back into view updates. The view
 * fields are found after the observers are registered; this works because LiveData only delivers
 * values once the activity is started, by which point onCreate has assigned them.
 */
package com.syretra.ou7.screen.profile.email

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.phone.AuthState
import com.syretra.ou7.screen.auth.register.RegisterActivity
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.main.MainActivity

class EditEmailActivity : BaseActivityWithViewModel<EditEmailViewModel>() {
    override fun onRetry() {
    }

    override lateinit var viewModel: EditEmailViewModel
    private var emailEditText: EditText? = null
    private var codeEditText: EditText? = null
    private var back: TextView? = null
    private var repeatButton: Button? = null
    private var nextButton: Button? = null
    private var timerTextView: TextView? = null

    private var emailTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_email)

        viewModel = ViewModelProvider(this).get(EditEmailViewModel::class.java)
        // Maps each flow state to a screen layout; any other state, including null, leaves the
        // views untouched.
        viewModel.state.observe(this, object : Observer<AuthState?> {
            override fun onChanged(state: AuthState?) {
                when (state) {
                    // Back at the email step: the repeat button and timer are hidden, and the next
                    // button asks for a code and is enabled.
                    AuthState.ENTER_PHONE -> {
                        repeatButton?.visibility = View.INVISIBLE
                        repeatButton?.isEnabled = false
                        timerTextView?.visibility = View.GONE
                        nextButton?.text = resources.getString(R.string.receive_verification_code)
                        nextButtonEnable(true)
                    }
                    AuthState.SHOW_REPEAT_BUTTON -> {
                        nextButtonEnable(true)
                    }
                    // Once a code is expected, focus moves to the code field and the next button
                    // is dimmed until the view model reports a new state.
                    AuthState.SHOW_TIMER -> {
                        codeEditText?.requestFocus()
                        nextButton?.text = resources.getString(R.string.verify_phone_number)
                        nextButtonEnable(false)
                    }
                    else -> {
                    }
                }
            }
        })
        // Only a true value acts; it opens the main screen and closes this one, so false changes
        // nothing.
        viewModel.userLoginSuccess.observe(this, Observer {
            if (it) {
                openMainActivity()
                finish()
            }
        })
        viewModel.timerTime.observe(this, Observer {
            timerTextView?.text = it
        })

        // The repeat button and the timer text swap places: exactly one of them is shown at a
        // time.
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

        super.onCreate(savedInstanceState)

        emailEditText = findViewById(R.id.email)
        emailTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // Any edit to the email sends the flow back to the email step, so a code requested for
            // an older address cannot be verified against the new text.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel.setEmail(charSequence.toString())
                viewModel.setState(AuthState.ENTER_PHONE)
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
        emailEditText?.addTextChangedListener(emailTextWatcher)
        emailEditText?.requestFocus()


        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel.setCode(charSequence.toString())
                // Proceed automatically once a full code has been typed
                if ((charSequence?.length ?: 0) >= 6) {
                    viewModel.setNextState()
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
        codeEditText?.addTextChangedListener(codeTextWatcher)

        back = findViewById(R.id.back)
        // The keyboard is hidden through the code field's window token before the screen closes.
        back?.setOnClickListener {
            codeEditText?.let { editText ->
                (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    editText.windowToken, 0
                )
            }
            finish()
        }

        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener {
            // Clearing the field fires the code watcher with an empty string, which stores an
            // empty code and, being shorter than 6, does not advance.
            codeEditText?.setText("")
            repeatButton?.isEnabled = false
            viewModel.setState(AuthState.GET_CODE_TAP)
        }

        timerTextView = findViewById(R.id.timer)

        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener {
            // The button disables itself on tap; it is turned back on only by the state observer,
            // which blocks repeated taps while a request is pending.
            nextButton?.isEnabled = false
            viewModel.setNextState()
        }
    }


    private fun openRegisterActivity(
            email: String,
            code: String
    ) {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_email", email)
        intent.putExtra("bundle_code", code)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * A disabled button is also drawn at half opacity, so its look matches whether it reacts to
     * taps.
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
        val dialog = InternetErrorDialog(
                this,
                R.style.MaterialDialogSheet
        )
        // The dialog is shown with setNeedButton(false); onRetry in this class does nothing.
        dialog.setNeedButton(false)

        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both watchers so they no longer call into the view model once the activity is
        // destroyed.
        emailEditText?.removeTextChangedListener(emailTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    /**
     * Every close, including the back click and the close after a successful login, plays the same
     * exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

}
