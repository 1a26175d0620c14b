/*
 * Full-screen banner that loads an image from the EXTRA_IMAGE intent extra with Glide. Tapping the
 * image opens the EXTRA_URL address through an ACTION_VIEW intent, and the close button behaves
 * like Back.
 */
package com.syretra.ou7.screen.banner

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.screen.base.BaseActivity

class BannerActivity : BaseActivity() {

    private var imageView: ImageView? = null
    private var close: ImageView? = null

    override fun onRetry() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner)

        imageView = findViewById(R.id.banner_image)
        close = findViewById(R.id.close_button)

        val url = intent.getStringExtra(C.EXTRA_URL)
        val image = intent.getStringExtra(C.EXTRA_IMAGE)

        imageView?.let {
            Glide.with(this).load(image).into(it)
        }
        imageView?.setOnClickListener {
            // The implicit ACTION_VIEW intent leaves it to the system to pick an app that can
            // handle the URI.
            val openURL = Intent(Intent.ACTION_VIEW)
            openURL.data = Uri.parse(url)
            startActivity(openURL)
            // Applies a custom slide animation to the switch to the opened app.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        }

        close?.setOnClickListener {
            onBackPressed()
        }
    }
}
