/*
 * Runs the sign-in screen with Google, Apple, phone and email entry points and a feedback link.
 * The Google button clears any cached Google session and launches the sign-in intent.
 * onActivityResult hands the result to handleSignInResult, which stores the account and asks the
 * view model to log in by its id. The view model answers through two LiveData events.
 * userLoginSuccess notifies the home-screen widgets, opens the main screen and finishes the host
 * activity. openRegister sends the stored account's profile fields to the registration screen.
 * Every other button starts its own activity and finishes the host, so Back does not return here.
 */
package com.syretra.ou7.screen.launch.auth.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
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
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.apple.AuthAppleIdActivity
import com.syretra.ou7.screen.launch.auth.email.AuthEmailActivity
import com.syretra.ou7.screen.launch.auth.phone.AuthActivity
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

class AuthGoogleFragment : BaseFragment<AuthGoogleViewModel>() {

    /**
     * Set in bind() through ViewModelProvider(this), so it is scoped to this fragment and survives
     * configuration changes.
     */
    override lateinit var viewModel: AuthGoogleViewModel

    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var gso: GoogleSignInOptions
    /**
     * Last account returned by Google sign-in. handleSignInResult assigns it before calling login,
     * so it is already filled when the openRegister observer reads it.
     */
    private var account: GoogleSignInAccount? = null

    private var feedback: TextView? = null
    private var toPhone: Button? = null
    private var emailSignInButton: Button? = null
    private var googleSignInButton: Button? = null
    private var appleSignInButton: Button? = null

    override fun getLayoutId() = R.layout.fragment_auth_google

    override fun bind() {

        // Default sign-in plus the email scope, so account.email can go to the login request and
        // to registration.
        gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

        // Stays null while the fragment has no activity, and then the later ?. calls on the client
        // do nothing.
        googleSignInClient = activity?.let { GoogleSignIn.getClient(it, gso) }
        viewModel = ViewModelProvider(this).get(AuthGoogleViewModel::class.java)
            .apply {
                // The fragment is the lifecycle owner, so these observers fire only while it is
                // started and are removed when it is destroyed.
                userLoginSuccess.observe(this@AuthGoogleFragment, Observer {
                    if (it) {
                        openMainActivity()
                        // Finishing after the main screen starts removes the sign-in screen from
                        // the back stack.
                        activity?.finish()
                    }
                })
                openRegister.observe(this@AuthGoogleFragment, Observer {
                    if (it) {
                        // Each profile field can be null and is passed on unchanged.
                        openRegisterActivity(
                            account?.id,
                            account?.email,
                            account?.givenName,
                            account?.familyName,
                            account?.photoUrl?.toString()
                        )
                    }
                })
            }

        // view?. keeps each lookup null-safe; when the view is absent, no listener is attached.
        feedback = view?.findViewById(R.id.feedback)
        feedback?.setOnClickListener {
            openEmail()
        }
        toPhone = view?.findViewById(R.id.to_phone)
        toPhone?.setOnClickListener {
            goToPhone()
        }
        appleSignInButton = view?.findViewById(R.id.apple_sign_in_button)
        appleSignInButton?.setOnClickListener {
            goToAppleId()
        }
        googleSignInButton = view?.findViewById(R.id.google_sign_in_button)
        googleSignInButton?.setOnClickListener {
            // Progress is shown before the chooser opens; in this class it is turned off again
            // only when sign-in throws an ApiException.
            viewModel.setProgress(true)
            // Signing out first makes Google show the account chooser instead of silently reusing
            // the previous account.
            googleSignInClient?.signOut()
            signIn()
        }

        emailSignInButton = view?.findViewById(R.id.email_sign_in_button)
        emailSignInButton?.setOnClickListener {
            goToEmail()
        }
    }

    private fun signIn() {
        val signInIntent: Intent? = googleSignInClient?.signInIntent
        // The result comes back to onActivityResult, matched by C.REQUEST_SIGN_IN.
        startActivityForResult(signInIntent, C.REQUEST_SIGN_IN)
    }

    private fun openEmail() {
        // The ACTION_SENDTO selector with a mailto: URI limits the chooser to email apps, while
        // the ACTION_SEND intent carries the recipient, subject and body.
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@feedback.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")
        // Manufacturer, model, OS release, SDK level and app name go in small HTML paragraphs, so
        // each report carries device details.
        val phoneModel = "<small><p>Device Model: ${Build.MANUFACTURER} ${Build.MODEL}</p></small>"
        val osVersion =
            "<small><p>System Version:  ${Build.VERSION.RELEASE} SDK(${Build.VERSION.SDK_INT})</p></small>"
        val appVersion = "<small><p>App Name: ${getString(R.string.app_name)}</p></small>"
        // Html.fromHtml turns the markup into styled text before it becomes the email body.
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            Html.fromHtml(
                "<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> <br></br><br></br><br></br><small><p>Вот информация, которая вам может понадобиться:</p></small>" +
                        "<br></br><br></br><br></br><br></br>$phoneModel$osVersion$appVersion<small><p>App version: 3.5</p></small>"
            )
        )
        emailIntent.selector = selectorIntent
        startActivity(Intent.createChooser(emailIntent, "Send feedback to OU7"))
    }

    private fun goToAppleId() {
        // Unlike the phone and email screens, Apple ID slides in from below; all three finish the
        // host activity.
        startActivity(Intent(activity, AuthAppleIdActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        activity?.finish()
    }

    private fun goToPhone() {
        startActivity(Intent(activity, AuthActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        activity?.finish()
    }

    private fun goToEmail() {
        startActivity(Intent(activity, AuthEmailActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        activity?.finish()
    }

    private fun openRegisterActivity(
        id: String?,
        email: String?,
        name: String?,
        surname: String?,
        photoUrl: String?
    ) {
        val intent = Intent(activity, RegisterActivity::class.java).apply {
            // The registration screen receives the Google profile under these keys, and the
            // provider type is fixed at 2 for a Google account.
            putExtra("bundle_id", id)
            // provider type of a Google account
            putExtra("bundle_provider_type", 2)
            putExtra("bundle_name", name)
            putExtra("bundle_email", email)
            putExtra("bundle_surname", surname)
            putExtra("bundle_imagee", photoUrl)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        activity?.finish()
    }

    private fun openMainActivity() {
        // The widgets are told about the login before the main screen starts; the caller finishes
        // the host afterwards.
        sendBroadcastToWidget()
        val intent = Intent(activity, MainActivity::class.java)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    private fun sendBroadcastToWidget() {
        // Each intent names its widget class explicitly, so the same "action_login_appwidget"
        // action reaches only that provider; six providers are notified in turn.
        val bigIntent = Intent(activity, FitDataBigWidget::class.java)
        bigIntent.action = "action_login_appwidget"
        activity?.sendBroadcast(bigIntent)
        val mediumIntent = Intent(activity, FitDataMediumWidget::class.java)
        mediumIntent.action = "action_login_appwidget"
        activity?.sendBroadcast(mediumIntent)
        val minIntent = Intent(activity, FitDataMinWidget::class.java)
        minIntent.action = "action_login_appwidget"
        activity?.sendBroadcast(minIntent)
        val trainingIntent = Intent(activity, TrainingWidget::class.java)
        trainingIntent.action = "action_login_appwidget"
        activity?.sendBroadcast(trainingIntent)
        val trainingMediumIntent = Intent(activity, TrainingMediumWidget::class.java)
        trainingMediumIntent.action = "action_login_appwidget"
        activity?.sendBroadcast(trainingMediumIntent)
        val musicIntent = Intent(activity, MusicMinWidget::class.java)
        musicIntent.action = "action_login_appwidget"
        activity?.sendBroadcast(musicIntent)
    }

    override fun onInternetError() {
        // Shown through the child fragment manager, so the dialog is tied to this fragment.
        InternetErrorDialog.displayInternetErrorDialog(childFragmentManager, null, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass call above.
        if (requestCode == C.REQUEST_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which jumps to
            // the catch block before account is changed.
            account = completedTask.getResult(ApiException::class.java)
            val id = account?.id
            // Login is requested only when Google supplied an id.
            if (id != null) {
                viewModel.login(id, account?.email)
            }
            // The Google session is ended once the account is handed over, while the account field
            // keeps the data for a possible registration.
            googleSignInClient?.signOut()
        } catch (e: ApiException) {
            // On failure the attempt is logged, progress stops and the user sees the Google
            // sign-in error message.
            App.errorLogCreator.chooseGoogleAc("USER_LOGIN_VARIANTS_LAYOUT_FRAGMENT")
            viewModel.setProgress(false)
            viewModel.onError(UserWarningThrowable(R.string.error_sign_in_google))
        }
    }
}
