/*
 * Drives an email sign-in screen: the user types an address, requests a code, types the code, and
 * is then sent to the main screen or to registration. Input flows into AuthEmailViewModel through
 * its email and code fields and its setState and setNextState calls. LiveData observers registered
 * in onCreate carry the results back and reshape the views. The AuthState values decide the label
 * and enabled state of the next button, while separate streams drive the countdown text, the
 * resend button and navigation. Leaving the screen goes through helpers that start the target
 * activity and finish this one with a slide animation.
 */
package com.syretra.ou7.screen.auth.email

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
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.google.AuthGoogleActivity
import com.syretra.ou7.screen.auth.phone.AuthActivity
import com.syretra.ou7.screen.auth.phone.AuthState
import com.syretra.ou7.screen.auth.register.RegisterActivity
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

class AuthEmailActivity : BaseActivityWithViewModel<AuthEmailViewModel>(){

    /**
     * Assigned in onCreate before super.onCreate; a lateinit property throws if read earlier, so
     * the watchers and click handlers attached afterwards can rely on it.
     */
    override lateinit var viewModel: AuthEmailViewModel

    /**
     * View references stay null until onCreate looks them up after super.onCreate, which is why
     * every use goes through a safe call.
     */
    private var emailEditText: EditText? = null
    private var codeEditText: EditText? = null
    private var nextButton: Button? = null
    private var feedback: TextView? = null
    private var toPhone: Button? = null
    private var back: ImageView? = null
    private var repeatButton: Button? = null
    private var timerTextView: TextView? = null
    /**
     * Kept in fields so onDestroy can detach the same watcher instances that were attached.
     */
    private var emailTextWatcher: TextWatcher? = null
    private var codeTextWatcher: TextWatcher? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_email)
        // Scoped to this activity, so the same model instance is returned after a configuration
        // change and the typed email, code and timer survive it.
        val model = ViewModelProvider(this).get(AuthEmailViewModel::class.java)
        // LiveData delivers values only once the activity is at least started, so these observers
        // run after the view fields below have been filled in.
        model.state.observe(this, object : Observer<AuthState?> {

            override fun onChanged(t: AuthState?) {
                t?.let {
                    when(it){
                        // Reached whenever the email text changes: hides the resend button and the
                        // timer and offers to request a code again.
                        AuthState.ENTER_PHONE -> {
                            repeatButton?.visibility = View.INVISIBLE
                            repeatButton?.isEnabled = false
                            timerTextView?.visibility = View.GONE
                            nextButton?.text = resources.getString(R.string.receive_verification_code)
                            nextButtonEnable(true)
                        }
                        // A code was sent: tell the user which address got it, move the cursor to
                        // the code box and keep next disabled until SHOW_REPEAT_BUTTON arrives.
                        AuthState.SHOW_TIMER ->{
                            showCodeSendToEmailDialog()
                            codeEditText?.requestFocus()
                            nextButton?.text = resources.getString(R.string.verify)
                            nextButtonEnable(false)
                        }
                        AuthState.SHOW_REPEAT_BUTTON ->{
                            nextButtonEnable(true)
                        }
                        else ->{

                        }
                    }

                }
            }

        })
        model.userLoginSuccess.observe(this, object : Observer<Boolean?> {

            override fun onChanged(t: Boolean?) {
                // A successful login opens the main screen, and finish is called here because
                // openMainActivity does not close this activity itself.
                if (t!!) {
                    openMainActivity()
                    finish()
                }
            }
        })
        model.openRegister.observe(this, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    // Passes the values held in the view model, not the current text of the
                    // fields, on to registration.
                    openRegisterActivity(viewModel.email, viewModel.code)
                }
            }

        })
        model.timerTime.observe(this, object : Observer<String?>{
            override fun onChanged(t: String?) {
                timerTextView?.text = t
            }
        })
        model.showRepeatButton.observe(this, object : Observer<Boolean?>{
            override fun onChanged(t: Boolean?) {
                // INVISIBLE rather than GONE keeps the resend button's space in the layout while
                // the timer text takes its turn.
                if(t!!){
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
        // Set before super.onCreate so the lateinit property is already assigned for anything the
        // base class does during its own onCreate.
        viewModel = model
        super.onCreate(savedInstanceState)
        emailEditText = findViewById(R.id.email)
        emailTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Every keystroke in the email box stores the new address and resets the flow to
                // ENTER_PHONE, so a changed address needs a fresh code request.
                viewModel.email = p0.toString()
                viewModel.setState(AuthState.ENTER_PHONE)
            }

            override fun afterTextChanged(p0: Editable?) {}
        }
        emailEditText?.addTextChangedListener(emailTextWatcher)
        emailEditText?.requestFocus()
        codeEditText = findViewById(R.id.code)
        codeTextWatcher = object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                viewModel.code = p0.toString()
                // Verification starts on its own once the code reaches six characters: typing the
                // sixth digit of 123456 calls setNextState, and each further character calls it
                // again. A null sequence counts as length 0.
                if((p0?.length ?: 0) >= 6) viewModel.setNextState()
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        }
        codeEditText?.addTextChangedListener(codeTextWatcher)
        feedback = findViewById(R.id.feedback)
        feedback?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openEmail()
            }
        })
        repeatButton = findViewById(R.id.repeat)
        repeatButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Clearing the field first fires the code watcher with an empty string, so the
                // stored code is reset and, at length 0, no verification starts.
                codeEditText?.setText("")
                // Disabled at once so a second tap cannot ask for another code before
                // showRepeatButton enables it again.
                repeatButton?.isEnabled = false
                viewModel.setState(AuthState.GET_CODE_TAP)
            }
        })
        timerTextView = findViewById(R.id.timer)
        toPhone = findViewById(R.id.to_phone)
        toPhone?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                goToPhone()
            }
        })
        back = findViewById(R.id.back)
        back?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                goToMainAuth()
            }
        })
        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Disabled before calling the view model so a double tap cannot advance the state
                // twice; the state observers enable it again.
                nextButton?.isEnabled = false
                viewModel.setNextState()
            }
        })
    }


    private fun showCodeSendToEmailDialog(){
        val title = getString(R.string.code_send_to_email, emailEditText?.text.toString())
        alertDialog(
            this,
            title,
            getString(R.string.ok)
        )
    }


    private fun openEmail() {
        // The mailto selector limits the chooser to apps that handle email, while the ACTION_SEND
        // intent carries the recipient, subject and body.
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@company.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")

        // Device Model
        val mDevice = "<small><p>Device Model: " + Build.MANUFACTURER + " " + Build.MODEL + "</p></small>"

        // Android Version
        val mSystemVersion = "<small><p>System Version:  " + Build.VERSION.RELEASE + " SDK(" + Build.VERSION.SDK_INT + ")</p></small>"
        val appName = "<small><p>App Name: " + getString(R.string.app_name) + "</p></small>"
        val newLine = "<br></br>"
        // The body is built as HTML and converted with Html.fromHtml so the bold and small styling
        // survives; device model, system version and app name follow blank lines left for the
        // user's description.
        val message = "<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> " +
                "<br></br><br></br><br></br><small><p>Вот информация, которая вам может понадобиться:</p></small>" +
                "$newLine$newLine$newLine$newLine$mDevice$mSystemVersion$appName<small><p>App version: 1.10.1</p></small>"
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message))
        //need this to prompts email client only
        emailIntent.selector = selectorIntent
        // A chooser is shown even when the device has a default mail app.
        startActivity(Intent.createChooser(emailIntent, "Send feedback to XYZ"))
    }

    /**
     * Back leads to the Google sign-in screen instead of simply closing this one, the same as the
     * back arrow.
     */
    override fun onBackPressed() {
        goToMainAuth()
    }

    /**
     * Replaces this screen with the phone sign-in screen; the overridden finish then applies its
     * own exit animation.
     */
    private fun goToPhone(){
        startActivity(Intent(this, AuthActivity::class.java))
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
        finish()
    }

    private fun goToMainAuth(){
        startActivity(Intent(this, AuthGoogleActivity::class.java))
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
        finish()
    }

    /**
     * Email and code travel to registration as extras under bundle_email and bundle_code, and the
     * register screen must read them with the same keys.
     */
    private fun openRegisterActivity(email: String?, code: String?){
        val intent = Intent(this, RegisterActivity::class.java).apply {
            putExtra("bundle_email", email)
            putExtra("bundle_code", code)
        }
        startActivity(intent)
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
        finish()
    }

    /**
     * Notifies the widgets before opening the main screen; the observer that calls this finishes
     * the activity afterwards.
     */
    private fun openMainActivity(){
        sendBroadcastToWidget()
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    /**
     * Each explicit intent targets one widget provider class, so all six providers receive
     * action_login_appwidget directly.
     */
    private fun sendBroadcastToWidget() {
        val intent = Intent(this, FitDataBigWidget::class.java).apply {
            action = "action_login_appwidget"
        }
        sendBroadcast(intent)
        val intent2 = Intent(this, FitDataMediumWidget::class.java).apply {
            action = "action_login_appwidget"
        }
        sendBroadcast(intent2)
        val intent3 = Intent(this, FitDataMinWidget::class.java).apply {
            action = "action_login_appwidget"
        }
        sendBroadcast(intent3)
        val intent4 = Intent(this, TrainingWidget::class.java).apply {
            action = "action_login_appwidget"
        }
        sendBroadcast(intent4)
        val intent5 = Intent(this, TrainingMediumWidget::class.java).apply {
            action = "action_login_appwidget"
        }
        sendBroadcast(intent5)

        val intent6 = Intent(this, MusicMinWidget::class.java).apply {
            action = "action_login_appwidget"
        }
        sendBroadcast(intent6)

    }

    /**
     * Half alpha gives a disabled look next to isEnabled, and this method changes the flag and the
     * look together.
     */
    private fun nextButtonEnable(enable: Boolean){
        if(enable) {
            nextButton?.isEnabled = true
            nextButton?.alpha = 1f
        }else{
            nextButton?.isEnabled = false
            nextButton?.alpha = 0.5f
        }
    }

    override fun onRetry() {

    }

    /**
     * Called through the base class on a network error; needButton is set before show so the flag
     * is in place when the dialog appears.
     */
    override fun onInternetError() {
        val dialog = InternetErrorDialog(this, R.style.MaterialDialogSheet)
        dialog.needButton = false
        dialog.show()
    }

    /**
     * Detaches the watchers so the edit texts no longer call into the view model after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        emailEditText?.removeTextChangedListener(emailTextWatcher)
        codeEditText?.removeTextChangedListener(codeTextWatcher)
    }

    /**
     * Every finish, including those in the navigation helpers and the login observer, ends with
     * the slide-out exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
