/*
 * Runs a sign-in web page in a WebView and checks each page that starts loading for a sign-success
 * address on the auth host. When that address has an auth_token query parameter, the token goes
 * into App.prefs and the view model fetches the user. Its refreshUser LiveData then turns true,
 * which cancels all WorkManager work, notifies the home-screen widgets and opens MainActivity.
 * Without a token, the user_id parameter is stored and handed to RegisterActivity. The back icon
 * and the back press both return to AuthGoogleActivity.
 */
package com.syretra.ou7.screen.launch.auth.apple

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

class AuthAppleIdActivity : BaseActivityWithViewModel<AuthAppleIdViewModel>() {

    private var webView: WebView? = null
    override lateinit var viewModel: AuthAppleIdViewModel

    private var toolbar: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_apple)

        // The view model must exist before the base class sets up its observers
        viewModel = ViewModelProvider(this).get(AuthAppleIdViewModel::class.java).apply {
            // Only a true value moves on to the main screen; a false value is ignored.
            refreshUser.observe(this@AuthAppleIdActivity) { state ->
                if (state) {
                    cancelProgramPush()
                    openMainActivity()
                }
            }
        }
        super.onCreate(savedInstanceState)

        val tvBack = findViewById<ImageView>(R.id.back)
        tvBack?.setOnClickListener {
            goToMainAuth()
        }

        toolbar = findViewById(R.id.toolbar_title)

        webView = findViewById(R.id.web_view)
        webView?.settings?.defaultTextEncodingName = "utf-8"
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.allowContentAccess = true
        webView?.settings?.allowFileAccessFromFileURLs = true

        // A download the page starts is not fetched; its URL is only shown as the toolbar title.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            toolbar?.text = url
        }

        webView?.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load every URL itself, so redirects, including the
            // one to the sign-success page, stay in this view and reach onPageStarted.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val uri = Uri.parse(url)
                if (isSignSuccessUrl(uri)) {
                    val token = uri.getQueryParameter("auth_token")
                    // A parameter that is present but empty, as in auth_token=, takes the register
                    // branch, just as a missing one does.
                    if (!token.isNullOrEmpty()) {
                        App.prefs.addToken(token)
                        viewModel.getUser()
                    } else {
                        val userId = uri.getQueryParameter("user_id")
                        // If user_id is absent as well, null is stored here and passed on to
                        // registration unchanged.
                        App.prefs.userLoginForBasicToken = userId
                        openRegisterActivity(userId)
                    }
                }
            }
        }

        webView?.loadUrl("https://auth.example/sign-in/apple/APPLE_AUTH_KEY_PLACEHOLDER")
    }

    private fun isSignSuccessUrl(uri: Uri): Boolean {
        // The null-safe equals returns false for a missing scheme or host. A port of -1 means the
        // URL names no port, and the path is matched by prefix only.
        return uri.scheme.equals("https", ignoreCase = true) &&
            uri.host.equals("auth.example", ignoreCase = true) &&
            uri.port == -1 &&
            uri.path?.startsWith("/sign-success") == true
    }

    /**
     * super is not called, so back always opens the Google auth screen instead of returning to the
     * previous activity.
     */
    override fun onBackPressed() {
        goToMainAuth()
    }

    private fun goToMainAuth() {
        startActivity(Intent(this, AuthGoogleActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openRegisterActivity(id: String?) {
        val intent = Intent(this, RegisterActivity::class.java)
        // RegisterActivity reads the id under "bundle_id" and the provider under
        // "bundle_provider_type".
        intent.putExtra("bundle_id", id)
        intent.putExtra("bundle_provider_type", 3)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun openMainActivity() {
        // The widgets are told about the login before the main screen starts.
        sendBroadcastToWidget()
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun cancelProgramPush() {
        val workManager = WorkManager.getInstance(application)
        // This cancels every unfinished work request of the app, not only tagged ones.
        workManager.cancelAllWork()
    }

    override fun finish() {
        super.finish()
        // Every navigation method above ends here, so this closing animation follows their own
        // transition.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    //for OU7widgets
    private fun sendBroadcastToWidget(){
        // Each of the six widget providers gets an explicit intent with the same login action.
        Intent(this, FitDataBigWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
        Intent(this, FitDataMediumWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
        Intent(this, FitDataMinWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
        Intent(this, TrainingWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
        Intent(this, TrainingMediumWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
        Intent(this, MusicMinWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
    }
}
