/*
 * Runs an email sign-in screen: the user enters an email, asks for a verification code, types it,
 * and is sent either to the main screen or to registration. AuthEmailViewModel owns the flow. The
 * activity forwards input through text watchers and buttons (setState, setNextState) and redraws
 * from the view model's LiveData: the auth state, timer text, repeat-button visibility, login
 * success and the register signal. Observers are attached before super.onCreate and views are
 * looked up after it, so every view access goes through a nullable field.
 */
package com.syretra.ou7.screen.launch.auth.email

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.phone.AuthState
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

class AuthEmailActivity :
    BaseActivityWithViewModel<AuthEmailViewModel>() {


    /**
     * Assigned at the start of onCreate, before super.onCreate runs.
     */
    override lateinit var viewModel: AuthEmailViewModel
    /**
     * View fields stay null until findViewById fills them in onCreate, so every use is a safe
     * call.
     */
    private var nextButton: Button? = null
    private var timerTextView: TextView? = null
    private var back: ImageView? = null
    private var codeEditText: EditText? = null
    private var repeatButton: Button? = null
    private var emailEditText: EditText? = null

    /**
     * Kept as fields so onDestroy can remove the same watcher instances that were added.
     */
    private var emailTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_email)
        viewModel = ViewModelProvider(this).get(AuthEmailViewModel::class.java).apply {
            state.observe(this@AuthEmailActivity, Observer<AuthState> {
                if (it != null) {
                    when (it) {
                        // Set once the email matches the address pattern. It hides the repeat
                        // button and timer, relabels Next to request a code, and enables Next.
                        AuthState.ENTER_PHONE -> {
                            repeatButton?.visibility = View.INVISIBLE
                            repeatButton?.isEnabled = false
                            timerTextView?.visibility = View.GONE
                            nextButton?.text =
                                resources.getString(R.string.receive_verification_code)
                            nextButtonEnable(true)
                        }
                        // The code has been requested. Focus moves to the code field and Next
                        // becomes Verify but stays disabled; a six-character code advances the
                        // flow through the code watcher instead.
                        AuthState.SHOW_TIMER -> {
                            codeEditText?.requestFocus()
                            nextButton?.text = resources.getString(R.string.verify)
                            nextButtonEnable(false)
                        }
                        // Lets the user press Next again, alongside the repeat button shown
                        // through showRepeatButton.
                        AuthState.SHOW_REPEAT_BUTTON -> {
                            nextButtonEnable(true)
                        }
                        else -> {
                        }
                    }
                }
            })

            userLoginSuccess.observe(this@AuthEmailActivity, Observer<Boolean> {
                // Pending WorkManager work is cancelled before the main screen opens, and this
                // screen then finishes.
                if (it) {
                    cancelProgramPush()
                    openMainActivity()
                    finish()
                }
            })

            openRegister.observe(this@AuthEmailActivity, Observer<Boolean>  {
                if (it) {
                    // Reads the email and code the watchers last stored in the view model.
                    openRegisterActivity(viewModel.email, viewModel.code)
                }
            })

            timerTime.observe(this@AuthEmailActivity, Observer<String> {
                timerTextView?.text = it
            })

            // The repeat button and timer swap places. INVISIBLE keeps the button's layout space,
            // while the timer is GONE or VISIBLE.
            showRepeatButton.observe(this@AuthEmailActivity, Observer<Boolean>  {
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
        // Runs after the view model and its observers are set up.
        super.onCreate(savedInstanceState)
        emailEditText = findViewById(R.id.email)
        emailTextWatcher = object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.email = s.toString()
                if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    viewModel.setState(AuthState.ENTER_PHONE)
                }
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        }
        emailEditText?.addTextChangedListener(emailTextWatcher)
        emailEditText?.requestFocus()

        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.code = s.toString()
                // A null text counts as length 0. For "12345" nothing happens; each change that
                // leaves six or more characters calls setNextState again.
                if (s?.length ?: 0 >= 6) {
                    viewModel.setNextState()
                }
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        }
        codeEditText?.addTextChangedListener(codeTextWatcher)

        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the field fires the code watcher with empty text, so viewModel.code
                // becomes "" and the flow does not advance.
                codeEditText?.setText("")
                // Stays disabled until showRepeatButton emits true again.
                repeatButton?.isEnabled = false
                viewModel.setState(AuthState.GET_CODE_TAP)
            }
        })
        timerTextView = findViewById(R.id.timer)
        back = findViewById(R.id.back)
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The back arrow and the system back key both start AuthGoogleActivity instead of
                // returning to a previous entry.
                goToMainAuth()
            }
        })
        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled at once on tap. Only the ENTER_PHONE or SHOW_REPEAT_BUTTON observers
                // enable it again.
                nextButton?.isEnabled = false
                viewModel.setNextState()
            }
        })
        // Next starts disabled until a valid email moves the state to ENTER_PHONE.
        nextButtonEnable(false)
    }

    override fun onBackPressed() {
        goToMainAuth()
    }

    /**
     * Retry needs no action on this screen.
     */
    override fun onRetry() = Unit

    /**
     * finish() here also goes through the override below, which sets the exit animation after this
     * one.
     */
    private fun goToMainAuth() {
        startActivity(Intent(this, AuthGoogleActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openRegisterActivity(email: String, code: String) {
        val intent = Intent(this, RegisterActivity::class.java)
        // The email and code travel as extras under these keys; the receiving screen must read the
        // same strings.
        intent.putExtra("bundle_email", email)
        intent.putExtra("bundle_code", code)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun cancelProgramPush() {
        // cancelAllWork cancels every unfinished request in the app's WorkManager, not only those
        // of this screen.
        val workManager: WorkManager = WorkManager.getInstance(application)
        workManager.cancelAllWork()
    }

    /**
     * Does not finish this activity; the login observer calls finish afterwards.
     */
    private fun openMainActivity() {
        sendBroadcastToWidget()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }


    /**
     * Six explicit intents, one per widget receiver class, each with the same login action, so
     * each widget class gets its own broadcast.
     */
    private fun sendBroadcastToWidget() {
        val bigIntent = Intent(this, FitDataBigWidget::class.java)
        bigIntent.action = "action_login_appwidget"
        sendBroadcast(bigIntent)
        val mediumIntent = Intent(this, FitDataMediumWidget::class.java)
        mediumIntent.action = "action_login_appwidget"
        sendBroadcast(mediumIntent)
        val smallIntent = Intent(this, FitDataMinWidget::class.java)
        smallIntent.action = "action_login_appwidget"
        sendBroadcast(smallIntent)
        val trainingIntent = Intent(this, TrainingWidget::class.java)
        trainingIntent.action = "action_login_appwidget"
        sendBroadcast(trainingIntent)
        val trainingMediumIntent = Intent(this, TrainingMediumWidget::class.java)
        trainingMediumIntent.action = "action_login_appwidget"
        sendBroadcast(trainingMediumIntent)
        val musicIntent = Intent(this, MusicMinWidget::class.java)
        musicIntent.action = "action_login_appwidget"
        sendBroadcast(musicIntent)
    }

    /**
     * A disabled Next is dimmed to half opacity, and an enabled one is fully opaque.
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
        // Shows the shared internet error dialog with no extra argument and false for its flag.
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both watchers from their fields.
        emailEditText?.removeTextChangedListener(emailTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    /**
     * Each finish, including those in goToMainAuth and openRegisterActivity, sets this exit
     * animation after any transition set before it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
