/*
 * Drives the Google sign-in screen: the sign-in button either opens the Google account picker or,
 * when an account from an earlier pick is held, logs in with its id at once. The picker's result
 * comes back through onActivityResult, which stores the account and passes its id and email to
 * AuthGoogleViewModel.login. The view model answers with two one-shot events. userLoginSuccess
 * notifies the home-screen widgets, opens MainActivity and closes this screen, while openRegister
 * hands the stored account's fields to RegisterActivity. The other buttons and the back key switch
 * to the phone or email sign-in screens, and each closes this one with a slide animation.
 */
package com.syretra.ou7.screen.auth.google

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.auth.email.AuthEmailActivity
import com.syretra.ou7.screen.auth.phone.AuthActivity
import com.syretra.ou7.screen.auth.register.RegisterActivity
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

class AuthGoogleActivity : BaseActivityWithViewModel<AuthGoogleViewModel>() {
    private var gso : GoogleSignInOptions ?=null
    private var googleSignInClient: GoogleSignInClient? = null
    private var toPhone : Button? = null
    private var feedback : TextView? = null
    private var back : ImageView? = null
    private var googleSignInButton : Button? = null
    private var emailSignInButton : Button? = null
    /**
     * Account from the last successful picker result. It is kept so a later tap of the sign-in
     * button logs in without showing the picker again, and it supplies the registration extras.
     */
    private var account: GoogleSignInAccount? = null

    override lateinit var viewModel: AuthGoogleViewModel

    /**
     * The lateinit viewModel is assigned and observed before super.onCreate is called, since
     * reading it before assignment would throw UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_google)
        // Default sign-in options plus the email scope, so the returned account carries an email
        // for both login and registration.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this,
            gso!!)

        viewModel = ViewModelProvider(this).get(AuthGoogleViewModel::class.java)
        // Only a true value acts: MainActivity is opened and this screen finishes, so it does not
        // stay beneath the main screen.
        viewModel.userLoginSuccess.observe(this, Observer {
            if (it){
                openMainActivity()
                finish()
            }
        })
        // Registration reuses the account stored by handleSignInResult, and any field the account
        // lacks is passed on as null.
        viewModel.openRegister.observe(this, Observer{
            if (it){
                openRegisterActivity(account?.id,account?.email,account?.givenName,account?.familyName,account?.photoUrl?.toString())
            }
        })
        super.onCreate(savedInstanceState)
        feedback = findViewById(R.id.feedback)
        feedback?.setOnClickListener {
            openEmail()
        }
        toPhone = findViewById(R.id.to_phone)
        toPhone?.setOnClickListener { goToPhone() }
        back = findViewById(R.id.back)
        back?.setOnClickListener { goToPhone() }
        googleSignInButton = findViewById(R.id.google_sign_in_button)
        googleSignInButton?.setOnClickListener {
            // Progress is shown before either branch. It is cleared by the view model's callbacks,
            // or by handleSignInResult when the pick fails.
            viewModel.setProgress(true)
            // A null or empty id means there is no usable account yet, so the picker opens;
            // otherwise the cached account logs in directly. For example, after a failed network
            // login the next tap retries with the same id and no picker.
            if (account?.id.isNullOrEmpty()){
                signIn()
            } else{
                account?.let { account ->
                    account.id?.let {
                        viewModel.login(it,account.email)
                    }
                }
            }
        }
        emailSignInButton = findViewById(R.id.email_sign_in_button)
        emailSignInButton?.setOnClickListener { goToEmail() }


    }
    private fun signIn() {
        // The intent is taken first, then signOut drops the previously chosen Google account, so
        // the picker asks for an account again instead of reusing the last one.
        val signInIntent: Intent? = googleSignInClient?.signInIntent
        googleSignInClient?.signOut()

        // Request code of the Google sign-in flow, checked in onActivityResult
        startActivityForResult(signInIntent, C.REQUEST_SIGN_IN)
    }
    private fun openEmail(){

        // The SENDTO intent with a bare mailto: URI serves only as the selector, which limits the
        // chooser to email apps, while the SEND intent carries the recipient, subject and body.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@feedback.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")
        // The manufacturer, model, OS release, SDK level and app name are added as small HTML
        // paragraphs below the greeting, so the support message describes the device.
        val deviceInfo = "<small><p>Device Model: " + Build.MANUFACTURER + " " + Build.MODEL + "</p></small>" +
                "<small><p>System Version:  " + Build.VERSION.RELEASE + " SDK(" + Build.VERSION.SDK_INT + ")" + "</p></small>" +
                "<small><p>App Name: " + resources.getString(R.string.app_name) + "</p></small>"
        val deviceInfo1 = "<small><p>App version: 1.10.1</p></small>"
        // Html.fromHtml turns the markup into styled text, and that styled text is what goes into
        // EXTRA_TEXT.
        val TEXT = Html.fromHtml("<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> <br></br><br></br><br></br><small><p>Вот информация, которая вам может понадобиться:</p></small><br></br><br></br><br></br><br></br>$deviceInfo$deviceInfo1")
        intent.putExtra(Intent.EXTRA_TEXT, TEXT)
        intent.selector = emailIntent
        startActivity(Intent.createChooser(intent, "Send feedback to XYZ"))
    }
    /**
     * Back leads to the phone sign-in screen instead of leaving the flow, and this screen
     * finishes.
     */
    override fun onBackPressed() {
       goToPhone()
    }
    private fun goToPhone(){
        val intent = Intent(this, AuthActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }
    private fun goToEmail(){
        val intent = Intent(this, AuthEmailActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }
    /**
     * The extras use the fixed keys bundle_id, bundle_name, bundle_email, bundle_surname and
     * bundle_imagee, and RegisterActivity must read the same spellings.
     */
    private fun openRegisterActivity(id: String?, email: String?, name: String?, surname: String?, image : String?){
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_id",id)
        intent.putExtra("bundle_name",name)
        intent.putExtra("bundle_email",email)
        intent.putExtra("bundle_surname",surname)
        intent.putExtra("bundle_imagee",image)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }
    override fun onInternetError() {
        val dialog = InternetErrorDialog(this, R.style.MaterialDialogSheet)
        dialog.setNeedButton(false)
        dialog.show()
    }
    /**
     * This method does not finish the screen itself; the userLoginSuccess observer calls finish
     * right after it.
     */
    private fun openMainActivity() {
        sendBroadcastToWidget()
        startActivity(Intent(this@AuthGoogleActivity, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }
    /**
     * Each of the six widget providers gets an explicit intent with the action
     * action_login_appwidget, so only that provider class receives the login notice.
     */
    private fun sendBroadcastToWidget(){
        this.sendBroadcast((Intent(this, FitDataBigWidget::class.java).apply {
            action = "action_login_appwidget"
        }))
        this.sendBroadcast((Intent(this, FitDataMediumWidget::class.java).apply {
            action = "action_login_appwidget"
        }))
        this.sendBroadcast((Intent(this, FitDataMinWidget::class.java).apply {
            action = "action_login_appwidget"
        }))
        this.sendBroadcast((Intent(this, TrainingWidget::class.java).apply {
            action = "action_login_appwidget"
        }))
        this.sendBroadcast((Intent(this, TrainingMediumWidget::class.java).apply {
            action = "action_login_appwidget"
        }  ))
        this.sendBroadcast((Intent(this, MusicMinWidget::class.java).apply {
            action = "action_login_appwidget"
        }))
    }
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Google picker's request code is handled here; results for any other request
        // code are left to the base class.
        if (requestCode == C.REQUEST_SIGN_IN) {
            val task: Task<GoogleSignInAccount?> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * getResult throws ApiException when the pick failed or was cancelled, and then progress is
     * cleared and a sign-in warning is shown. An account or id that comes back null leads to no
     * login call.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        try {
            account = completedTask.getResult(ApiException::class.java)
            account?.id?.let { viewModel.login(it,account?.email) }
        }catch (e: ApiException){
            viewModel.setProgress(false)
            viewModel.onError(UserWarningThrowable(R.string.error_sign_in_google))
        }
    }
    /**
     * finish is overridden so every close of this screen plays the same slide-out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous,R.anim.slide_out_left)
    }
}
