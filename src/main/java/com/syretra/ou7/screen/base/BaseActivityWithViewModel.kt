/*
 * Connects a screen to its view model: on creation it finds the optional progress overlay, then
 * observes the view model's error, no-connection, progress and banner streams and turns each value
 * into a UI reaction. Subclasses supply viewModel, which must be usable by the time onCreate runs,
 * and may override onInternetError to change the no-connection reaction.
 */
package com.syretra.ou7.screen.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.syretra.ou7.R
import com.syretra.ou7.models.BannerMarathon
import com.syretra.ou7.screen.challenge.marathon.banner.MarathonBannerDialog
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.RetryListener
import com.syretra.ou7.utils.addImageToView

abstract class BaseActivityWithViewModel<T : BaseViewModel> : BaseActivity(), RetryListener {

    /**
     * Looked up by id in onCreate; findViewById gives null when the layout lacks the id, so every
     * use goes through a null-checked call and such screens show no overlay.
     */
    var progressContainer: FrameLayout? = null
    var progressView: ImageView? = null
    abstract var viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressContainer = findViewById(R.id.progress_bar_container)
        progressView = findViewById(R.id.progress_bar)
        progressView?.let {
            addImageToView(R.drawable.ic_logo_loding_gif, it)
        }


        // Null values are skipped in the error, internet and progress observers, so a cleared
        // value triggers no dialog or visibility change.
        viewModel.getError().observe(this, Observer<Throwable> {
            if (it != null) {
                onFailure(it)
            }
        })

        viewModel.getInternetError().observe(this, Observer<Throwable> {
            if (it != null) {
                onInternetError()
            }
        })

        viewModel.getProgress().observe(this, Observer<Boolean> {
            if (it != null) {
                if (it) {
                    progressContainer?.visibility = View.VISIBLE
                } else {
                    progressContainer?.visibility = View.GONE
                }
            }
        })

        // banner may itself be null, in which case no observer is registered and no banner is
        // shown.
        viewModel.banner?.observe(this, Observer<BannerMarathon> {
            openBanner(it)
        })

    }

    open fun onInternetError() {
        // Passes this activity, which implements RetryListener, to the dialog.
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, this, false)
    }

    /**
     * Opens a new dialog for every banner value received, copying the banner's fields into it and
     * showing it under the dialog's own tag.
     */
    private fun openBanner(content: BannerMarathon) {
        val dialog = MarathonBannerDialog.getInstance(
            content.id,
            content.topicId,
            content.banner,
            content.link,
            content.type
        )
        dialog.show(supportFragmentManager, dialog.tag)
    }

}
