/*
 * Shows one marathon sponsor's details. It asks the view model for the sponsor whose id came in
 * the launching intent, then redraws the title, subtitle, HTML description, logo and link rows
 * whenever the LiveData emits. Each of the three link rows opens its stored address with a view
 * intent, reading the view model's current value at click time. Rows with no address are hidden,
 * and opening and closing play custom slide animations.
 */
package com.syretra.ou7.screen.challenge.marathon.sponsor

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonSponsor
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.utils.addImageToView

class MarathonSponsorActivity : BaseActivityWithBannerViewModel<MarathonSponsorViewModel>() {
    private var logo: ImageView? = null
    private var back: ImageView? = null
    private var name: TextView? = null
    private var subtitle: TextView? = null
    private var description: TextView? = null
    private var instagramText: TextView? = null
    private var facebookText: TextView? = null
    private var siteText: TextView? = null
    private var facebook: LinearLayout? = null
    private var site: LinearLayout? = null
    private var instagram: LinearLayout? = null

    override lateinit var viewModel: MarathonSponsorViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_marathon_sponsor)
        viewModel = ViewModelProvider(this).get(MarathonSponsorViewModel::class.java)
        // LiveData delivers to this observer only once the activity is started, which is after
        // onCreate has looked up the views, so displaySponsor finds them set.
        viewModel.sponsor.observe(this, Observer {
            it?.let {
                displaySponsor(it)
            }
        })
        super.onCreate(savedInstanceState)
        logo = findViewById(R.id.logo)
        name = findViewById(R.id.name)
        subtitle = findViewById(R.id.subtitle)
        description = findViewById(R.id.description)
        instagramText = findViewById(R.id.instagram_name)
        facebookText = findViewById(R.id.facebook_name)
        siteText = findViewById(R.id.site_name)
        facebook = findViewById(R.id.facebook)
        site = findViewById(R.id.site)
        instagram = findViewById(R.id.instagram)
        facebook?.setOnClickListener {
            // The sponsor is read when the row is tapped, so a tap before loading finishes, or on
            // a row with no link, does nothing.
            viewModel.sponsor.value?.superscribe?.facebook?.let {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }
        }
        site?.setOnClickListener {
            viewModel.sponsor.value?.superscribe?.site?.let {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }
        }
        instagram?.setOnClickListener {
            viewModel.sponsor.value?.superscribe?.instagram?.let {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }
        }
        back = findViewById(R.id.back)
        back?.setOnClickListener { finish() }
        // Without an "extra_id" extra, the request is sent with -1.
        viewModel.getSponsor(intent.getIntExtra("extra_id", -1))
    }

    private fun displaySponsor(sponsor: MarathonSponsor) {
        name?.text = sponsor.title
        subtitle?.text = sponsor.subtitle
        // The description is HTML. From API 24 the flags overload is used, and older versions use
        // the single-argument form, and trimming removes whitespace the parser leaves around
        // paragraphs.
        description?.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(sponsor.description ?: "", Html.FROM_HTML_MODE_LEGACY).trim()
            else
                Html.fromHtml(sponsor.description ?: "").trim()
        // Lets links inside the rendered HTML respond to taps.
        description?.movementMethod = LinkMovementMethod.getInstance()
        logo?.let { addImageToView(sponsor.image, it) }
        // Rows are only ever hidden here, and nothing in this activity makes them visible again.
        if (sponsor.superscribe.instagram.isNullOrEmpty())
            instagram?.visibility = View.GONE
        if (sponsor.superscribe.facebook.isNullOrEmpty())
            facebook?.visibility = View.GONE
        if (sponsor.superscribe.site.isNullOrEmpty())
            site?.visibility = View.GONE
    }

    /**
     * Every finish, including the one from the back arrow, plays the closing slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
