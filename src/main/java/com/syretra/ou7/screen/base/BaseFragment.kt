/*
 * Base for screens that inflate a layout chosen by the subclass, run the subclass's bind, and then
 * follow its view model's error, connection-error and progress streams. Errors go to onFailure,
 * which picks a single reaction from the error: a banner, a sign-out to the sign-in screen, or an
 * alert. Connection errors open a retry dialog, and the progress stream shows or hides a loading
 * overlay. The subclass must have viewModel set by onViewCreated, because the observers read it
 * there. The transaction helpers place this same fragment instance into a given container.
 */
package com.syretra.ou7.screen.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.Banner
import com.syretra.ou7.models.BannerResponse
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.dialogs.BannerDialog
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.RetryListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.httpErrorDialog
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.utils.addImageToView

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.HttpException

abstract class BaseFragment<T : BaseViewModel> : Fragment(), RetryListener {

    private var formaterError = SimpleDateFormat("dd MMMM, HH:mm")

    abstract var viewModel : T
    abstract fun getLayoutId(): Int
    abstract fun bind()

    /**
     * Both views are looked up by id in the inflated layout and stay null if the layout lacks
     * them. Every use is null-safe, so a screen without the overlay simply shows no progress.
     */
    var progressView: FrameLayout? = null
    var progress: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressView =  view.findViewById(R.id.progress_bar_container)
        progress =  view.findViewById(R.id.progress_bar)
        progress?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }
        if(isAdded) {
            // bind runs before any observer is registered below.
            bind()
        }
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // even if the fragment instance lives on. Null values are ignored.
        viewModel.getError().observe(viewLifecycleOwner) {
            it?.let {
                onFailure(it)
            }
        }
        viewModel.getInternetError().observe(viewLifecycleOwner) {
            it?.let {
                onInternetError()
            }
        }
        viewModel.getProgress().observe(viewLifecycleOwner) { showProgress ->
            showProgress?.let {
                // true shows the overlay, false removes it from layout with GONE, and null leaves
                // it unchanged.
                if (it) {
                    progressView?.visibility = View.VISIBLE
                } else {
                    progressView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Does nothing unless overridden; onInternetError passes this fragment to InternetErrorDialog.
     */
    override fun onRetry() {
    }

    open fun onInternetError() {
        // Skipped when the fragment has no activity. The dialog is hosted by the child fragment
        // manager.
        activity?.let {
            InternetErrorDialog.displayInternetErrorDialog(childFragmentManager, this)
        }
    }


    /**
     * Replaces the content of the container with this fragment without adding it to the back stack
     */
    fun replaceFragment(fragmentManager: FragmentManager, id: Int) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.disallowAddToBackStack()
        fragmentTransaction.replace(id, this)
            .commit()
        // Runs the committed replace before this method returns, rather than on a later pass of
        // the main thread.
        fragmentManager.executePendingTransactions()
    }

    fun addFragment(fragmentManager: FragmentManager, id: Int) {
        // The class name serves as both the fragment tag and the back-stack entry name.
        // commitAllowingStateLoss lets the change go through even after state has been saved, but
        // the change is then not kept in that saved state.
        val tag = this.javaClass.name
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(id, this, tag)
        fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun addAddFragment(fragmentManager: FragmentManager, id: Int) {
        val tag = this.javaClass.name
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Adds on top of what the container already holds instead of replacing it, and adds no
        // back-stack entry.
        fragmentTransaction.add(id, this, tag)
        fragmentTransaction.commit()
    }

    fun removeFragment(fragmentManager: FragmentManager) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.remove(this)
        fragmentTransaction.commit()
    }

    open fun onFailure(error: Throwable, retryIfNeeded: (() -> Unit)? = null) {
        val date = Calendar.getInstance().time
        // Nothing is shown when there is no activity or it is finishing. The checks below run in
        // order and the first match wins: 410, 401, UserWarningThrowable, codes above 500, 429, a
        // message containing "Internal Server Error", then the raw error body.
        if (activity?.isFinishing == false) {
            if ((error as? HttpException)?.code() == 410) {
                val errBody = (error as? HttpException)?.response()?.errorBody()?.string()
                // A 410 error body is parsed as a BannerResponse, and its data is shown as a
                // banner dialog.
                openBanner(Gson().fromJson(errBody, BannerResponse::class.java).data)
            } else if ((error as? HttpException)?.code() == 401)
                run {
                    activity?.let {
                        (App.prefs).clearUser()
                        val intent = Intent(activity, AuthGoogleActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(intent)
                        activity?.overridePendingTransition(
                            R.anim.slide_in_left,
                            R.anim.slide_out_for_previous
                        )
                        it.finish()
                    }
                }
            else if (error is UserWarningThrowable) {
                activity?.let { activityNotNull ->
                    if (error.messageId != -1) {
                        alertDialog(
                            activityNotNull,
                            getString(error.messageId),
                            getString(R.string.ok)
                        )
                    } else {
                        alertDialog(
                            activityNotNull,
                            error.message ?: "",
                            getString(R.string.ok)
                        )
                    }
                }
            } else if ((error as? HttpException)?.code() ?: 0 > 500) {
                activity?.let {
                    alertDialog(
                        it,
                        getString(R.string.error),
                        getString(R.string.ok)
                    )
                }
            }
            else if ((error as? HttpException)?.code() == 429) {
                activity?.let {
                    alertDialog(
                        it,
                        getString(R.string.error),
                        getString(R.string.ok)
                    )
                }
            }
            else if (error.message?.contains("Internal Server Error") == true) {
                activity?.let {
                    alertDialog(
                        it,
                        getString(R.string.error),
                        getString(R.string.ok)
                    )
                }
            } else {
                // Any other HTTP error that has a body shows that body through httpErrorDialog.
                // Otherwise a generic error alert appears.
                val errorBody = (error as? HttpException)?.response()?.errorBody()?.string()
                if (errorBody != null) {
                    activity?.let {
                        httpErrorDialog(it, errorBody, getString(R.string.ok))
                    }
                } else {
                    activity?.let {
                        alertDialog(it, getString(R.string.error), getString(R.string.ok))
                    }
                }
            }
        }
    }

    private fun openBanner(content: Banner) {
        val bannerDialog = BannerDialog.getInstance(
            content.id,
            content.topicId,
            content.banner,
            content.link,
            content.type
        )
        // The fixed tag keeps a second banner from stacking on one already open; a banner for a
        // new 410 is dropped while one is showing.
        if (childFragmentManager.findFragmentByTag("MarathonBannerDialog") == null) {
            bannerDialog.show(childFragmentManager, "MarathonBannerDialog")
        }
    }

    override fun onDestroyView() {
        // Cleared because these views belong to the destroyed view hierarchy, while the fragment
        // object may outlive it, for example on the back stack.
        progressView = null
        progress = null
        super.onDestroyView()
    }
}
