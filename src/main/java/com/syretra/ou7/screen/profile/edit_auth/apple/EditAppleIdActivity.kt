/*
 * Links an Apple ID to the profile by loading a sign-in page in a WebView and checking each page
 * start for the sign-success URL. A success URL with a user_id and no auth_token goes to
 * EditAppleIdViewModel.addAppleAccount. The view model's added LiveData then sets RESULT_OK and
 * closes the screen. A success URL that carries an auth_token logs the case and shows a "busy"
 * alert whose OK reloads the sign-in page. The back icon and the system back both return
 * RESULT_CANCELED, and every finish plays the slide-out animation.
 */
package com.syretra.ou7.screen.profile.edit_auth.apple

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.alertDialog

class EditAppleIdActivity : BaseActivityWithViewModel<EditAppleIdViewModel>() {

    override lateinit var viewModel: EditAppleIdViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(EditAppleIdViewModel::class.java)
        // Registered before super.onCreate. Only true ends the screen; a false value is ignored.
        viewModel.added.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_apple)


        findViewById<ImageView>(R.id.back)?.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        toolbar = findViewById(R.id.toolbar_title)

        webView = findViewById(R.id.web_view)


        webView?.let {
            it.settings?.defaultTextEncodingName = "utf-8"
            it.settings?.domStorageEnabled = true
            it.settings?.javaScriptEnabled = true
            it.settings?.loadWithOverviewMode = true
            it.settings?.useWideViewPort = true
            it.settings?.javaScriptCanOpenWindowsAutomatically = true
            it.settings?.allowContentAccess = true
            it.settings?.allowFileAccessFromFileURLs = true
            it.setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long
                ) {
                    // Nothing is downloaded; the URL only replaces the toolbar title.
                    toolbar?.text = url

                }
            })
            it.webViewClient = object : android.webkit.WebViewClient() {
                // The check runs when navigation begins, so the redirect is caught before the
                // success page is shown.
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    val uri = Uri.parse(url)
                    if (isSignSuccessUri(uri)) {
                        // Without an auth token the Apple ID is free to be linked; with one it is already taken
                        if (uri.getQueryParameter("auth_token").isNullOrEmpty()) {
                            // A success URL without user_id does nothing, and the WebView stays on
                            // that page.
                            val id = uri.getQueryParameter("user_id")
                            id?.let {
                                viewModel.addAppleAccount(it)
                            }
                        } else {
                            App.errorLogCreator.chooseAppleAc()
                            alertDialog(
                                this@EditAppleIdActivity,
                                getString(R.string.apple_id_busy),
                                getString(R.string.ok)
                            ) {
                                webView?.loadUrl("https://auth.example/sign-in/apple/YOUR_SIGN_IN_KEY")
                            }
                        }

                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning false keeps every navigation inside this WebView instead of
                    // handing it to another app.
                    return false
                }
            }
            it.loadUrl("https://auth.example/sign-in/apple/YOUR_SIGN_IN_KEY")
        }


    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun finish() {
        super.finish()
        // Placed in finish, so the back icon, the system back and a successful link all share the
        // same exit animation.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    private fun isSignSuccessUri(uri: Uri): Boolean {
        return uri.scheme.equals("https", ignoreCase = true) &&
                uri.host.equals("auth.example", ignoreCase = true) &&
                uri.port == -1 &&
                uri.path?.startsWith("/sign-success") == true
    }

    var webView: WebView? = null
    private var toolbar: TextView? = null

}
