/*
 * Gives fragments without a view model a common base: it inflates getLayoutId(), calls bind() once
 * the view exists, and can place the fragment into a container. onFailure turns network and HTTP
 * errors into dialogs, checking cases in a fixed order where the first match wins. An HTTP 410
 * response body is parsed as a BannerResponse and shown as a single banner dialog.
 */
package com.syretra.ou7.screen.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.Banner
import com.syretra.ou7.models.BannerResponse
import com.syretra.ou7.screen.dialogs.BannerDialog
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.httpErrorDialog
import java.net.ConnectException
import java.net.UnknownHostException
import retrofit2.HttpException

abstract class BaseFragmentWithoutViewModel: Fragment() {

    abstract fun getLayoutId(): Int
    abstract fun bind()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bind() runs only while the fragment is attached to an activity.
        if (isAdded) {
            bind()
        }
    }

    fun replaceFragment(fragmentManager: FragmentManager, containerResId: Int) {
        val ft = fragmentManager.beginTransaction()
        // Disallowing the back stack means Back does not undo this replace.
        ft.disallowAddToBackStack()
        ft.replace(containerResId, this)
            .commit()
        // Forces the commit to run now, so the fragment's view is built before this method
        // returns.
        fragmentManager.executePendingTransactions()
    }

    fun addFragment(fragmentManager: FragmentManager, containerResId: Int) {
        // The class name serves as both the fragment tag and the back stack entry name; the commit
        // below is asynchronous.
        val fragmentTag = this::class.java.name
        val ft = fragmentManager.beginTransaction()
        ft.replace(containerResId, this, fragmentTag)
        ft.addToBackStack(fragmentTag)
        ft.commit()
    }

    /**
     * Does nothing when the activity is null or finishing. A Retrofit HttpException message has
     * the form "HTTP <code> <status>", so a 500 with status "Internal Server Error" matches the
     * text check below and gets the generic dialog, not the body dialog.
     */
    open fun onFailure(error: Throwable, retryIfNeeded: (() -> Unit)? = null) {
        if (activity?.isFinishing == false) {
            if(error is HttpException && error.code() == 410){
                // Reading errorBody().string() consumes the response body.
                val errorJson = error.response()?.errorBody()?.string()
                openBanner(Gson().fromJson(errorJson, BannerResponse::class.java).data)
                return
            }
            if (error is UnknownHostException || error is ConnectException) {
                activity?.let { alertDialog(it,
                    message = getString(R.string.no_internet_connection),
                    positiveButtonText = getString(R.string.ok)
                ) }
                return
            }
            if (error is HttpException && error.code() == 429) {
                activity?.let { alertDialog(it,
                    message = getString(R.string.error),
                    positiveButtonText = getString(R.string.ok)
                ) }
                return
            }
            if(error.message?.contains("Internal Server Error") == true) {
                activity?.let { alertDialog(it,
                    message = getString(R.string.error),
                    positiveButtonText = getString(R.string.ok)
                ) }
                return
            }
            if (error is HttpException) {
                // Uses localizedMessage when there is no response or body.
                val errorJson: String = error.response()?.errorBody()?.string() ?: error.localizedMessage
                activity?.let { httpErrorDialog(it,
                    errorJson = errorJson,
                    positiveButtonText = getString(R.string.ok)
                ) }
                return
            }
            // Any error that matched no earlier case gets the generic error message.
            activity?.let { alertDialog(it,
                message = getString(R.string.error),
                positiveButtonText = getString(R.string.ok)
            ) }
        }
    }
    private fun openBanner(content: Banner){
        val bannerDialog = BannerDialog.getInstance(
            content.id,
            content.topicId,
            content.banner,
            content.link,
            content.type
        )
        val bannerTag = BannerDialog::class.java.name
        // Skips showing the banner if a dialog with the same tag is already in the child fragment
        // manager, so repeated 410 responses do not stack banners.
        if (childFragmentManager.findFragmentByTag(bannerTag) == null) {
            bannerDialog.show(childFragmentManager, bannerTag)
        }
    }
}
