/*
 * Drives the login screen that offers Google, Apple ID, email and phone sign-in over a looping
 * background video. Tapping the Google button runs the Google Sign-In intent, and onActivityResult
 * passes the returned account to the view model. The view model answers through two LiveData
 * flags: userLoginSuccess leads to the main screen, and openRegister leads to registration, filled
 * from the stored Google account. The ExoPlayer is created and started in onResume and released in
 * onPause, so it exists only while the screen is in the foreground.
 */
package com.syretra.ou7.screen.launch.auth.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.syretra.domain.device.isDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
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

class AuthGoogleActivity :
    BaseActivityWithViewModel<AuthGoogleViewModel>() {

    override lateinit var viewModel: AuthGoogleViewModel

    private lateinit var gso: GoogleSignInOptions
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Holds the last account returned by Google so the openRegister observer, which fires later,
     * can read its id, email, names and photo.
     */
    private var account: GoogleSignInAccount? = null

    private var launch: ImageView? = null
    private var emailSignInButton: Button? = null
    private var googleSignInButton: Button? = null
    private var appleSignInButton: Button? = null
    private var videoView: PlayerView? = null
    private var feedback: TextView? = null
    private var toPhone: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_google)

        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // The view model is assigned and its observers are attached before super.onCreate, so the
        // lateinit property is already set while the base class's onCreate runs.
        viewModel = ViewModelProvider(this).get(AuthGoogleViewModel::class.java)
        viewModel.run {
            // A true value cancels all of the app's WorkManager work, notifies the widgets, opens
            // the main screen and closes this one; false is ignored.
            userLoginSuccess.observe(this@AuthGoogleActivity, {
                if (it) {
                    cancelProgramPush()
                    openMainActivity()
                    finish()
                }
            })
            // Every account field is nullable here; if no Google result has arrived yet,
            // registration opens with null extras.
            openRegister.observe(this@AuthGoogleActivity, {
                if (it) {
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

        super.onCreate(savedInstanceState)

        feedback = findViewById(R.id.feedback)
        feedback?.setOnClickListener {
            openEmail()
        }


        toPhone = findViewById(R.id.to_phone)
        toPhone?.setOnClickListener {
            goToPhone()
        }


        appleSignInButton = findViewById(R.id.apple_sign_in_button)
        appleSignInButton?.setOnClickListener {
            goToAppleId()
        }

        googleSignInButton = findViewById(R.id.google_sign_in_button)
        googleSignInButton?.setOnClickListener {
            // Progress is shown at once and is hidden again only by the failure branch of
            // handleSignInResult or by the view model. Signing out first clears any cached
            // account, so the picker is offered again rather than silently reusing the previous
            // account.
            viewModel.setProgress(true)
            googleSignInClient?.signOut()
            signIn()
        }


        emailSignInButton = findViewById(R.id.email_sign_in_button)
        emailSignInButton?.setOnClickListener {
            goToEmail()
        }
        launch = findViewById(R.id.launch)
        videoView = findViewById(R.id.exo_play)
    }

    private fun goToAppleId() {
        startActivity(Intent(this, AuthAppleIdActivity::class.java))
        overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_for_previous
        )
        finish()
    }


    private fun signIn() {
        // If the client were null the intent would be null and no flag would be added; the result
        // comes back through onActivityResult under C.REQUEST_SIGN_IN.
        val signInIntent: Intent? = googleSignInClient?.signInIntent
        signInIntent?.addFlags(Intent.FLAG_ACTIVITY_MATCH_EXTERNAL)
        startActivityForResult(signInIntent, C.REQUEST_SIGN_IN)
    }

    private fun openEmail() {
        // The ACTION_SENDTO "mailto:" selector limits the chooser to email apps, while the
        // ACTION_SEND intent still carries the recipient, subject and body extras.
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@company.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")
        // Manufacturer, model, OS release and SDK level are inserted as small HTML paragraphs into
        // the Russian-language body, so a report carries device details without the user typing
        // them.
        val deviceModel =
            "<small><p>Device Model: ${Build.MANUFACTURER} ${Build.MODEL}</p></small>"
        val buildVersion =
            "<small><p>System Version:  ${Build.VERSION.RELEASE} SDK(${Build.VERSION.SDK_INT})</p></small>"
        val appName = "<small><p>App Name: ${getString(R.string.app_name)}</p></small>"

        emailIntent.putExtra(
            Intent.EXTRA_TEXT, Html.fromHtml(
                "<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> <br></br>" +
                        "<br></br><br></br><small><p>Вот информация, которая вам может понадобиться:</p></small>" +
                        "<br></br><br></br><br></br><br></br>" +
                        "$deviceModel$buildVersion$appName<small><p>App version: 3.5</p></small>"
            )
        )
        emailIntent.selector = selectorIntent

        startActivity(Intent.createChooser(emailIntent, "Send feedback to OU7"))
    }

    private fun goToPhone() {
        startActivity(Intent(this, AuthActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun goToEmail() {
        startActivity(Intent(this, AuthEmailActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    /**
     * Each extra is put under a fixed key that the registration screen must read under the same
     * name, including "bundle_imagee" as written; the provider type is always 2 here.
     */
    private fun openRegisterActivity(
        id: String?,
        email: String?,
        name: String?,
        surname: String?,
        photoUrl: String?
    ) {
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_id", id)
        intent.putExtra("bundle_provider_type", 2)
        intent.putExtra("bundle_name", name)
        intent.putExtra("bundle_email", email)
        intent.putExtra("bundle_surname", surname)
        intent.putExtra("bundle_imagee", photoUrl)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun cancelProgramPush() {
        // Cancels every WorkManager job the app has queued, not only the jobs tied to this screen.
        WorkManager.getInstance(application).cancelAllWork()
    }

    private fun openMainActivity() {
        sendBroadcastToWidget()
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Sends an explicit broadcast with the same "action_login_appwidget" action to each of six
     * widget provider classes, so every widget type gets the login event whether or not it is
     * placed.
     */
    private fun sendBroadcastToWidget() {
        val intent2 = Intent(
            this, FitDataBigWidget::class.java
        )
        intent2.action = "action_login_appwidget"
        sendBroadcast(intent2)

        val intent3 = Intent(this, FitDataMediumWidget::class.java)
        intent3.action = "action_login_appwidget"
        sendBroadcast(intent3)

        val intent4 = Intent(this, FitDataMinWidget::class.java)
        intent4.action = "action_login_appwidget"
        sendBroadcast(intent4)

        val intent5 = Intent(this, TrainingWidget::class.java)
        intent5.action = "action_login_appwidget"
        sendBroadcast(intent5)

        val intent6 = Intent(this, TrainingMediumWidget::class.java)
        intent6.action = "action_login_appwidget"
        sendBroadcast(intent6)

        val intent7 = Intent(this, MusicMinWidget::class.java)
        intent7.action = "action_login_appwidget"
        sendBroadcast(intent7)


    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == C.REQUEST_SIGN_IN) {
            // getSignedInAccountFromIntent accepts a null intent too; any failure then surfaces as
            // the ApiException caught in handleSignInResult.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }


    /**
     * On success the account is kept in the field and login is requested only when its id is
     * non-null. After that, the Google client is signed out and the Google Fit manager's account
     * is cleared. Because of this, the next Google tap starts from a clean state. A failed or
     * cancelled sign-in hides progress, logs the choice and shows a sign-in error.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            account = completedTask.getResult(ApiException::class.java)
            account?.id?.let { viewModel.login(it, account?.email) }
            googleSignInClient?.signOut()
            App.googleFitManager.clearGoogleAccount()
        } catch (e: ApiException) {
            viewModel.setProgress(false)
            App.errorLogCreator.chooseGoogleAc("USER_LOGIN_VARIANTS_LAYOUT_ACTIVITY")
            viewModel.onError(UserWarningThrowable(R.string.error_sign_in_google))
        }
    }

    /**
     * Every call to finish, including those from the navigation helpers, ends with this exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

    /**
     * Left empty, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    /**
     * This is lateinit and is assigned only in initializePlayer, so play and releasePlayer must
     * run after onResume has created it.
     */
    private lateinit var exoPlayer: ExoPlayer
    /**
     * A new player is built on every resume because onPause releases the previous one. The
     * listener hides the launch image once playback reaches STATE_READY, so the static image
     * covers the view until the first frame can be shown.
     */
    private fun initializePlayer() {
        exoPlayer = SimpleExoPlayer.Builder(this).build()

        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                when (playbackState) {

                    Player.STATE_READY -> {
                        launch?.visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }
        })

    }

    /**
     * Picks the full video on devices where isDeviceUpToDate is true and the minimized one
     * otherwise, then loads it from raw resources and starts playback.
     */
    fun play() {
        val dataSourceUri: Uri =
            RawResourceDataSource.buildRawResourceUri(if (isDeviceUpToDate()) R.raw.p else R.raw.p_minimized)

        val mediaItem = MediaItem.fromUri(dataSourceUri)

        // Prepare the player with the source.
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.play()
    }

    override fun onPause() {
        super.onPause()
        // Stopping and releasing here frees the decoder while the screen is hidden; onResume
        // builds a fresh instance.
        releasePlayer()
    }

    private fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()
    }

    override fun onResume() {
        super.onResume()
        // The player must exist before it is attached to the view and before play is called. Zoom
        // resize fills the frame by cropping, hidden controls keep the video purely decorative,
        // and REPEAT_MODE_ALL loops it.
        initializePlayer()
        videoView?.apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            useController = false
            player = exoPlayer
            player?.repeatMode = Player.REPEAT_MODE_ALL
        }
        play()
        resetBadgeCounterOfPushMessages()

    }


}
