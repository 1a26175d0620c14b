/*
 * Bottom sheet that shares one video, whose location is kept in videoLink and read by every share
 * action. onCreateView inflates the layout and bindFilter wires the buttons. The main and
 * all-share buttons open the system chooser with a file-based URI, and two icons send ACTION_SEND
 * limited to one app package. The Facebook icon hands the video to the Facebook share SDK dialog,
 * and close dismisses the sheet. onStart makes the sheet full height, then after layout sets its
 * peek height and clears its backgrounds.
 */
package com.syretra.ou7.screen.dialogs.share

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R

import java.io.File

class ShareVideoDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Sets videoLink directly on the new instance; that link is the only input the share
         * actions read.
         */
        fun getInstance(shareLink: String): ShareVideoDialog {
            val dialog = ShareVideoDialog()
            dialog.videoLink = shareLink
            return dialog
        }
    }

    private var mainShare: Button? = null
    private var instagram: ImageView? = null
    private var tikTok: ImageView? = null
    private var facebook: ImageView? = null
    private var allShare: ImageView? = null
    private var close: ImageView? = null
    /**
     * shareMain treats this as a file path, while shareIntent and shareFacebook parse it as a URI
     * string.
     */
    var videoLink: String = ""

    /**
     * Commits with state loss allowed, so showing after the host saved its state does not throw;
     * if the transaction still throws IllegalStateException, the sheet is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()
        // First stretches the sheet container to full height; the posted block below then sets
        // both peek height and height to the date_period_height dimension, or 0 when the view is
        // missing.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null)
            bottomSheet.layoutParams?.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        val peekHeight = view?.resources?.getDimension(R.dimen.date_period_height)?.toInt() ?: 0
        // Layout params are only available once the sheet has been attached
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior
            val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
            bottomSheetBehavior?.peekHeight = peekHeight
            params?.height = peekHeight
            // Clearing the sheet's and its parent's backgrounds leaves only the inflated layout
            // drawing a background.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = layoutInflater.inflate(R.layout.dialog_share_video, null)
        bindFilter(v)
        return v
    }

    private fun bindFilter(v: View) {
        mainShare = v.findViewById(R.id.share)
        mainShare?.setOnClickListener {
            shareMain()
        }
        instagram = v.findViewById(R.id.share_instagram)
        instagram?.setOnClickListener { shareInstagram() }
        tikTok = v.findViewById(R.id.share_tik_tok)
        tikTok?.setOnClickListener { shareTikTok() }
        facebook = v.findViewById(R.id.share_facebook)
        facebook?.setOnClickListener { shareFacebook() }
        allShare = v.findViewById(R.id.share_all)
        allShare?.setOnClickListener {
            shareMain()
        }
        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            this@ShareVideoDialog.dismiss()
        }
    }

    private fun shareInstagram() {
        shareIntent("com.instagram.android")
    }

    private fun shareTikTok() {
        shareIntent("com.zhiliaoapp.musically")
    }

    private fun shareFacebook() {
        // Runs only while attached to an activity, which the SDK dialog needs as its host.
        activity?.let {
            val video = ShareVideo.Builder()
                .setLocalUrl(videoLink.toUri())
                .build()
            val content = ShareVideoContent.Builder()
                .setContentTitle("OU7")
                .setVideo(video)
                .build()

            ShareDialog.show(it, content)
        }
    }

    private fun shareMain() {
        val file = File(videoLink)
        // From API 24 a file URI shared to another app is rejected, so a content URI is built with
        // FileProvider using the package name as authority, which must match the app's declared
        // provider; with a null context the stream is null.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context?.let {
                FileProvider.getUriForFile(it, it.packageName, file)
            }
        } else {
            Uri.fromFile(file)
        }
        activity?.let {
            ShareCompat.IntentBuilder.from(it)
                .setStream(uri)
                .setType("video/*")
                .setChooserTitle("OU7")
                .startChooser()
        }
    }

    private fun shareIntent(sharePackage: String) {
        // setPackage limits the send to the given app while the chooser still wraps it; videoLink
        // goes in unchanged as EXTRA_STREAM.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"
        shareIntent.setPackage(sharePackage)
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoLink.toUri())
        startActivity(Intent.createChooser(shareIntent, "OU7"))
    }
}
