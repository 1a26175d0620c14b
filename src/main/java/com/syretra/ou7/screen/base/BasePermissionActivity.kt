/*
 * Checks Android runtime permissions for a screen and reports the outcome to subclasses through
 * onPermissionsGranted and onPermissionsRejected. A call to askForPermissions or askForPermission
 * starts each round: it resets the granted list and stores the needed list and dialog texts that
 * the later callbacks read. Permissions already held are counted toward a success callback. Denied
 * ones either get a rationale dialog first or go straight to ActivityCompat.requestPermissions.
 * The system's answer arrives in onRequestPermissionsResult, which either offers the app settings
 * screen after a denial or reports success.
 */
package com.syretra.ou7.screen.base

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

abstract class BasePermissionActivity<T : BaseViewModel> : BaseActivityWithViewModel<T>() {
    /**
     * Tags this class's requests so onRequestPermissionsResult can handle them and pass any other
     * request code to super.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    /**
     * Replaced on every ask call; its size is the target count in onPermissionGranted, and the
     * single-permission rationale dialog re-requests all of it.
     */
    private var permissionsNeeded = listOf<String>()
    /**
     * Cleared at the start of every ask call so grants from an earlier round don't count toward
     * the current one.
     */
    private val permissionsGranted = mutableListOf<String>()

    /**
     * Text for rationale dialogs; the two fields below are used only after a denial, the location
     * one when background location was part of the request.
     */
    private var message: String = ""
    private var messageOnDenied: String = ""
    private var messageOnDeniedLocation: String = ""

    /**
     * Null denial messages fall back to string resources. Example: ask for three permissions with
     * two already held; onPermissionGranted runs twice, and since 2 is not 3 no success callback
     * fires yet. The third goes to a rationale dialog or a direct request.
     */
    protected fun askForPermissions(
        permissions: List<String>,
        message: String,
        messageOnDenied: String? = null,
        messageOnDeniedLocation: String? = null
    ) {
        permissionsGranted.clear()
        permissionsNeeded = permissions
        if (messageOnDenied == null) {
            this.messageOnDenied = getString(R.string.permissions_not_granded)
        } else
            this.messageOnDenied = messageOnDenied

        if (messageOnDeniedLocation == null) {
            this.messageOnDeniedLocation =
                getString(R.string.background_location_permissions_not_granded)
        } else
            this.messageOnDeniedLocation = messageOnDeniedLocation

        this.message = message
        permissions.checkPermissions(
            ::onPermissionGranted,
            ::onPermissionsNotGrantedEat
        )
    }

    /**
     * Unlike the list version, a missing permission is routed through onPermissionsNotGrantedEat,
     * where any rationale dialog is shown before the request.
     */
    protected fun askForPermission(
        permission: String,
        message: String,
        messageOnDenied: String? = null,
        messageOnDeniedLocation: String? = null
    ) {
        permissionsGranted.clear()
        permissionsNeeded = listOf(permission)
        if (messageOnDenied == null) {
            this.messageOnDenied = getString(R.string.permissions_not_granded)
        } else
            this.messageOnDenied = messageOnDenied

        if (messageOnDeniedLocation == null) {
            this.messageOnDeniedLocation =
                getString(R.string.background_location_permissions_not_granded)
        } else
            this.messageOnDeniedLocation = messageOnDeniedLocation

        this.message = message
        permission.checkPermission(
            ::onPermissionGranted,
            ::onPermissionsNotGrantedEat
        )
    }

    private fun String.checkPermission(
        onPermissionsGranted: (String) -> Unit,
        onPermissionNotGranted: (String) -> Unit
    ) {
        if (checkSelfPermission(this) == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(this)
        } else
            onPermissionNotGranted(this)
    }

    /**
     * If a rationale is due, OK requests permissionsNeeded and Cancel rejects just this
     * permission; otherwise the request is made without a dialog.
     */
    private fun onPermissionsNotGrantedEat(permission: String) {
        when {
            permissionRationale(permission) -> {
                showMessageOKCancel(
                    message,
                    { _, _ -> prepareRequestForPermissions(permissionsNeeded.toTypedArray()) },
                    { _, _ -> onPermissionsRejected(listOf(permission)) }
                )
            }
            else -> {
                prepareRequestForPermissions(arrayOf(permission))
            }
        }
    }

    private fun List<String>.checkPermissions(
        onPermissionsGranted: (String) -> Unit,
        onPermissionNotGranted: (String) -> Unit
    ) {
        // Computed once up front; the granted subset is derived from it so each permission lands
        // in exactly one path.
        val notGranted = this.filter {
            checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        // Held permissions are reported one at a time, before any dialog or request, through the
        // callback passed in.
        this.filter { it !in notGranted }.forEach(onPermissionsGranted)

        //split permissions into those that need a rationale first and those requested directly
        val permissionNeedRationalNotGranted = mutableListOf<String>()
        val permissionNeedRationalNotAsked = mutableListOf<String>()
        notGranted.forEach {
            when {
                permissionRationale(it) -> permissionNeedRationalNotGranted.add(it)
                else -> permissionNeedRationalNotAsked.add(it)
            }
        }
        // Both branches can run in one call, so a rationale dialog may be on screen while a direct
        // request for the other group is already issued.
        if (permissionNeedRationalNotGranted.isNotEmpty()) {
            onPermissionsRationaleNotGrantedEat(permissionNeedRationalNotGranted)
        }
        if (permissionNeedRationalNotAsked.isNotEmpty())
            prepareRequestForPermissions(permissionNeedRationalNotAsked.toTypedArray())
    }

    private fun onPermissionsRationaleNotGrantedEat(permissionsNeaded: List<String>) {
        showMessageOKCancel(
            message,
            { _, _ -> prepareRequestForPermissions(permissionsNeaded.toTypedArray()) },
            { _, _ -> onPermissionsRejected(permissionsNeaded) }
        )
    }

    /**
     * The system's answer comes back through onRequestPermissionsResult under the shared request
     * code.
     */
    private fun prepareRequestForPermissions(permissionsNeaded: Array<String>) {
        ActivityCompat.requestPermissions(this, permissionsNeaded, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)

    }

    protected abstract fun onPermissionsGranted(name: List<String>)
    protected abstract fun onPermissionsRejected(name: List<String>)

    /**
     * Branch order matters: background location is checked first, then activity recognition, then
     * any other denial. Any single denial in the batch shows the settings dialog. Example:
     * [ACCESS_FINE_LOCATION, ACTIVITY_RECOGNITION] with [GRANTED, DENIED] takes the second branch
     * with messageOnDenied. An empty grantResults matches no branch, so no callback fires.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (permissions.any { it == Manifest.permission.ACCESS_BACKGROUND_LOCATION } && grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
                showMessageOKCancel(messageOnDeniedLocation, { _, _ ->
                    val intent = Intent()
                    // OK opens this app's details screen in system settings, addressed by a
                    // package: URI built from packageName.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_for_previous
                    )
                }, { _, _ -> onPermissionsRejected(permissions.toList()) })
            } else if (permissions.any { it == Manifest.permission.ACTIVITY_RECOGNITION } && grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
                showMessageOKCancel(messageOnDenied, { _, _ ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_for_previous
                    )
                }, { _, _ -> onPermissionsRejected(permissions.toList()) })
            } else if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
                showMessageOKCancel(messageOnDenied, { _, _ ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_for_previous
                    )
                }, { _, _ -> onPermissionsRejected(permissions.toList()) })
            } else if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // Reports only the permissions in this result batch, not those collected earlier
                // in permissionsGranted.
                onPermissionsGranted(permissions.toList())
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Success fires only when the count reaches the size of permissionsNeeded.
     */
    private fun onPermissionGranted(name: String) {
        permissionsGranted.add(name)
        if (permissionsGranted.size == permissionsNeeded.size) {
            onPermissionsGranted(permissionsGranted)
        }
    }

    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener
    ) {
        // The positive button uses the provide label and the negative one uses cancel; the
        // listeners are passed in that order.
        alertDialog(
            this@BasePermissionActivity,
            message,
            getString(R.string.provide),
            getString(R.string.cancel),
            okListener,
            cancelListener
        )
    }

    /**
     * The platform returns true when an earlier request was denied and the user did not block
     * further prompts.
     */
    private fun permissionRationale(permission: String): Boolean =
        shouldShowRequestPermissionRationale(permission)
}
