/*
 * Runs a one-shot image pick. onCreate builds the EasyImage instance and, if the device can handle
 * a gallery, shows a dialog offering camera or gallery. Each choice checks its runtime permissions
 * and either opens the picker or asks through the base class, and a grant leads back into the same
 * choice. The picked file comes back through onActivityResult, is compressed off the main thread,
 * and the activity then finishes. The compressor field holds the one running compression so that
 * lifecycle callbacks can dispose it.
 */
package com.syretra.ou7.screen.profile.main.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.screen.base.BaseActivityWithPermission
import com.syretra.ou7.screen.profile.main.adapter.CameraProfileViewModel
import id.zelory.compressor.Compressor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

/**
 * Lets the user pick one image from the camera or the gallery, compresses it, and finishes with
 * RESULT_OK and the compressed file's path in C.EXTRA_IMAGE. Cancel, a picker error or a denied
 * permission finishes it without setting a result here.
 */
class CameraProfileActivity:BaseActivityWithPermission<CameraProfileViewModel>() {
    override lateinit var viewModel: CameraProfileViewModel
    /**
     * Null until restartEasyImageBuilder runs in onCreate; every use goes through ?., so a call
     * before that does nothing.
     */
    private var easyImage: EasyImage? = null

    private val CAMERA_REQUEST_CODE = 7500
    private val GALLERY_REQUEST_CODE = 7502
    /**
     * The running compression subscription; it is replaced on each pick and disposed in onStop and
     * onDestroy.
     */
    var compressor: Disposable? = null

    override fun onStop() {
        super.onStop()
        // Disposing here means a compression still running when the activity stops never delivers,
        // so its setResult and finish are never called.
        compressor?.dispose()
        compressor = null
    }

    override fun onDestroy() {
        super.onDestroy()
        compressor?.dispose()
        compressor = null
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result is handed to EasyImage, which reports through the callback below.
        easyImage?.handleActivityResult(requestCode, resultCode, data, this,
            @SuppressLint("CheckResult")
            object : DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<out MediaFile>, source: MediaSource) {
                    // allowMultiple(false) in restartEasyImageBuilder means one file is expected;
                    // first() throws if the array is empty.
                    val file = imageFiles.first().file
                    // Disposing any earlier subscription before replacing it keeps at most one
                    // compression alive.
                    compressor?.dispose()
                    compressor = null
                    // Compresses to JPEG at quality 50 on the computation scheduler and delivers
                    // the output File on the main thread, where setResult and finish run.
                    compressor = Compressor(this@CameraProfileActivity)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setQuality(50)
                            .compressToFileAsFlowable(file)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // The result Intent carries the compressed file's path.
                                setResult(RESULT_OK, Intent().putExtra(C.EXTRA_IMAGE, it.absolutePath))
                                finish()
                                viewModel.setProgress(false)
                            }, {
                                // A failed compression also finishes the activity without setting
                                // a result.
                                Log.e("Compressor", it.localizedMessage ?: it.toString())
                                finish()
                                viewModel.setProgress(false)
                            })

                }

                // Cancelling the picker ends the whole screen, not just the picker.
                override fun onCanceled(source: MediaSource) {
                    super.onCanceled(source)
                    finish()
                    viewModel.setProgress(false)
                }

                override fun onImagePickerError(error: Throwable, source: MediaSource) {
                    super.onImagePickerError(error, source)
                    finish()
                    viewModel.setProgress(false)
                }
            })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile)
        // viewModel is assigned before super.onCreate, so it is already set if the base class's
        // onCreate reads it.
        viewModel = ViewModelProvider(this).get(CameraProfileViewModel::class.java)
        super.onCreate(savedInstanceState)
        // EasyImage has to exist before checkGalleryAppAvailability, which reads it.
        restartEasyImageBuilder()
        if (checkGalleryAppAvailability())
            createChooserAlert()
    }

    private fun checkGalleryAppAvailability(): Boolean {
        // Yields false when easyImage is null, in which case no chooser is shown.
        return easyImage?.canDeviceHandleGallery() ?: false
    }

    /**
     * Stops at the first permission that is not granted; an empty array yields true.
     */
    private fun arePermissionsGranted(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    this@CameraProfileActivity,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun openGallery() {
        // Progress turns on before the permission check, so it is still on while a request is
        // pending; the permission callbacks turn it off.
        viewModel.setProgress(true)
        // From Android 10 (Q), ACCESS_MEDIA_LOCATION is checked alongside READ_EXTERNAL_STORAGE.
        val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

        if (arePermissionsGranted(permissions)) {
            easyImage?.openGallery(this)

        } else {
            requestPermissionsCompat(
                permissions,
                GALLERY_REQUEST_CODE
            )
        }
    }

    private fun openCamera() {
        val permissions = arrayOf(Manifest.permission.CAMERA)

        // Unlike openGallery, progress turns on only once permission is held and the camera is
        // opening.
        if (arePermissionsGranted(permissions)) {
            viewModel.setProgress(true)
            easyImage?.openCameraForImage(this)
        } else {
            requestPermissionsCompat(permissions, CAMERA_REQUEST_CODE
            )
        }
    }

    private fun requestPermissionsCompat(
        permissions: Array<String>,
        requestCode: Int
    ) {
        // Forwards the list and a rationale string to the base class's askForPermissions; answers
        // arrive in the two overrides below.
        askForPermissions(permissions.toList(), getString(R.string.access_required_for_application_work_correctly))
    }

    override fun onPermissionsRejected(name: List<String>) {
        viewModel.setProgress(false)
        // A refusal ends the screen without a result.
        finish()
    }

    override fun onPermissionsGranted(name: List<String>) {
        viewModel.setProgress(false)
        // The granted names decide which picker to reopen. For example, [CAMERA] calls openCamera,
        // while either storage permission calls openGallery, which rechecks its whole permission
        // list.
        if (name.contains(Manifest.permission.CAMERA)) {
            openCamera()
        } else if (name.contains(Manifest.permission.ACCESS_MEDIA_LOCATION)) {
            openGallery()
        } else if (name.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openGallery()
        }
    }

    fun restartEasyImageBuilder() {
        // Copying to the public gallery folder is off, and one file is returned per pick.
        easyImage = EasyImage.Builder(this)
            .setCopyImagesToPublicGalleryFolder(false)
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .allowMultiple(false)
            .build()
    }

    private fun createChooserAlert() {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle(resources.getString(R.string.choose_image_dialog_title))

        val adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1
        )

        // Order matters: index 0 is camera and index 1 is gallery, matching the when in the item
        // listener.
        adapter.add(resources.getString(R.string.camera))
        adapter.add(resources.getString(R.string.gallery))

        builder.setNegativeButton(resources.getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                // Cancel finishes the activity without setting a result.
                this@CameraProfileActivity.finish()
            }
        })

        builder.setAdapter(adapter, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    0 -> {
                        this@CameraProfileActivity.openCamera()
                    }
                    1 -> {
                        this@CameraProfileActivity.openGallery()
                    }
                }
                // The dialog is dismissed after the chosen picker or permission request has
                // started.
                dialog?.dismiss()
            }
        })

        builder.show()
    }
}
