/*
 * Bottom sheet that shares one image, given as a URI string, in three ways: through the system
 * chooser, through the Facebook SDK share dialog, or through a send intent aimed at a fixed app
 * package after copying the file into MediaStore. `getInstance` stores the link and a close
 * callback. `onCreateView` parses the link into `videoUri` before wiring the buttons, so every
 * share path reads that one URI. `onStart` stretches the sheet and sets its peek height, and
 * `onDestroy` runs the close callback.
 */
package com.syretra.ou7.screen.dialogs.share

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ShareCompat
import androidx.fragment.app.FragmentManager
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.utils.share.setCanShareDialog
import java.io.File

class ShareImageDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * `setCanShareDialog(true)` runs on the main thread 500 ms after the instance is built,
         * whether or not the sheet has been shown by then.
         */
        fun getInstance(shareLink: String, onClose: () -> Unit) = ShareImageDialog().apply {
            videoLink = shareLink
            this.onClose = onClose
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                setCanShareDialog(true)
            }, 500L)
        }
    }
    private var close: ImageView? = null
    private var mainShare: Button? = null
    private var facebook: ImageView? = null
    private var instagram: ImageView? = null
    /**
     * Run from `onDestroy`, so it fires however the sheet goes away.
     */
    var onClose: (() -> Unit)? = null
    var videoLink: String = ""
    var videoUri: Uri? = null

    /**
     * Adds the fragment with `commitAllowingStateLoss` instead of the default commit. Showing
     * after the host has saved its state therefore does not throw, and any `IllegalStateException`
     * from the transaction is dropped.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ise: IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()
        //Making Dialog screen full size
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        // Makes the sheet container fill the screen height before its behavior is adjusted.
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        //Getting bottomSheetBehavior
        val height = (view?.resources?.getDimension(R.dimen.share_image_height) ?: 0).toInt()
        // Posted so it runs after layout. By then the view has a `CoordinatorLayout` parent whose
        // params carry the `BottomSheetBehavior`.
        view?.post {

            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior as? BottomSheetBehavior<*>
            // Peek height and parent height are both set to the same dimension, so the sheet opens
            // at exactly that size.
            behavior?.peekHeight = height
            params?.height = height
            // Clearing both backgrounds lets the layout's own background and corners show through.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.dialog_share_image, null)
        // Parsed here, before `bindFilter`, so the click handlers find `videoUri` set.
        videoUri = Uri.parse(videoLink)
        bindFilter(view)
        return view
    }

    private fun bindFilter(v: View) {
        mainShare = v.findViewById(R.id.share)
        mainShare?.setOnClickListener {
            shareMain()
        }
        instagram = v.findViewById(R.id.share_instagram)
        instagram?.setOnClickListener {
            // Does nothing if `videoUri` is null.
            videoUri?.let { vur -> shareFileToInstagram(vur) }
        }
        facebook = v.findViewById(R.id.share_facebook)
        facebook?.setOnClickListener {
            shareFacebook()
        }
        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            dismiss()
        }


    }

    /**
     * Builds photo content that points at `videoUri` by URL and opens the SDK dialog from this
     * fragment. Any exception is swallowed and nothing is shown.
     */
    private fun shareFacebook() {

        try {
            val photo = SharePhoto.Builder()
                .setImageUrl(videoUri)
                .build()
            val content = SharePhotoContent.Builder()
                .addPhoto(photo)
                .build()
            ShareDialog.show(this, content)

        } catch (e: Exception) {
        }
    }

    private fun shareMain() {
        // Does nothing if the fragment is detached from its activity.
        activity?.let {
            ShareCompat.IntentBuilder.from(it)
                .setStream(videoUri)
                .setType("image/*")
                .setChooserTitle("OU7")
                .startChooser()
        }
    }

    private fun shareFileToInstagram(file: Uri) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            val resolver = requireContext().contentResolver

            val root = "Pictures"


            val cur = insertImageToMediaStore(resolver, File(file.path ?: file.toString()), root)



            // On Q and later, the original URI is the stream. On older versions, the original goes
            // into `clipData` and the MediaStore copy becomes the stream.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, file)
            } else {
                shareIntent.clipData = ClipData.newRawUri("Image", file)
                shareIntent.putExtra(Intent.EXTRA_STREAM, cur)
            }
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.setPackage("com.instagram.android")


            val intent = Intent("com.instagram.share.ADD_TO_STORY").apply {
                setDataAndType(file, "image/*")
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                setPackage("com.instagram.android")
            }

            // Grants the target package read access to the original URI directly, in addition to
            // the intent flag.
            requireActivity().grantUriPermission(
                "com.instagram.android", file,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            // Starts the intent only if some activity in the target package can handle it.
            // Otherwise nothing happens.
            if (activity!!.packageManager.resolveActivity(shareIntent, 0) != null) {
                activity!!.startActivityForResult(shareIntent, 0)
            }

        } catch (e: ActivityNotFoundException) {
        }

    }

    /**
     * Copies `file` into the shared image collection and returns the new content URI. It returns
     * null for an unsupported extension or a failed write.
     */
    fun insertImageToMediaStore(contentResolver: ContentResolver, file: File, relativePath: String): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)

            // Because `apply` is inline, `return null` exits the whole function before anything is
            // inserted. For example, `a.jpg` maps to `image/jpeg`, while `a.gif` returns null.
            put(MediaStore.Images.Media.MIME_TYPE, "image/" + when (file.extension) {
                "png" -> "png"
                "jpg" -> "jpeg"
                "jpeg" -> "jpeg"
                else -> return null
            })

            // On Q and later, the item goes under `relativePath` and is flagged pending while its
            // bytes are written.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
                put(MediaStore.Audio.Media.IS_PENDING, 1)
            }
        }

        val collection =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

        val uri = contentResolver.insert(collection, values) ?: throw RuntimeException("MediaStore failed for some reason")

        contentResolver.openOutputStream(uri)?.use { os ->
            try {
                os.write(file.readBytes())
                os.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Removes the half-written row so no empty entry stays in the collection.
                contentResolver.delete(uri, null, null)
                return null
            }
        }

        values.clear()

        // Clears the pending flag so the finished image becomes visible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
        }
        return uri
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs the returned intent; the result is not used otherwise.
        Log.e("RRR", "onActivityResult: " + data)
    }


    override fun onDestroy() {
        super.onDestroy()
        onClose?.invoke()
    }
}
