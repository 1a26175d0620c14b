/*
 * Lets a screen ask for one or several runtime permissions and reports the outcome through two
 * abstract callbacks that subclasses implement. Each ask call stores the dialog texts and the
 * expected permission list in fields, then checks the current state. Permissions the system wants
 * explained go through an OK/Cancel dialog before being requested, and the rest are requested at
 * once under one request code. The system's answer comes back in onRequestPermissionsResult, which
 * either reports success or offers a dialog leading to the app's settings page. Because the texts
 * live in shared fields, a result always uses the texts from the latest ask call.
 */
package com.syretra.ou7.screen.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.core.app.ActivityCompat
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

abstract class BaseActivityWithPermission<T : BaseViewModel> : BaseActivityWithViewModel<T>() {

    /**
     * Tags every request made here so onRequestPermissionsResult can pick out its own answers;
     * results with any other code go to the superclass.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    /**
     * The list from the latest ask call; its size is the count that onPermissionGranted waits for
     * before reporting success.
     */
    private var permissionsNeeded = listOf<String>()
    /**
     * Collects permissions found already granted by checkPermission; it is cleared at the start of
     * every ask call so counts from an earlier request never carry over.
     */
    private val permissionsGranted = mutableListOf<String>()
    /**
     * Text for the explanation dialog shown before a request; the denied texts below fall back to
     * string resources when the caller passes null.
     */
    private var message = ""
    private var messageOnDenied = ""
    private var messageOnDeniedLocation = ""

    protected fun askForPermissions(
        permissions: List<String>,
        message: String,
        messageOnDenied: String? = null,
        messageOnDeniedLocation: String? = null
    ) {
        permissionsGranted.clear()
        this.permissionsNeeded = permissions

        if (messageOnDenied == null)
            this.messageOnDenied = getString(R.string.permissions_not_granded)
        else
            this.messageOnDenied = messageOnDenied

        if (messageOnDeniedLocation == null)
            this.messageOnDeniedLocation =
                getString(R.string.background_location_permissions_not_granded)
        else
            this.messageOnDeniedLocation = messageOnDeniedLocation

        this.message = message

        checkPermissions(permissions, ::onPermissionGranted, ::onPermissionsNotGrantedEat)
    }

    protected fun askForPermission(
        permission: String,
        message: String,
        messageOnDenied: String? = null,
        messageOnDeniedLocation: String? = null
    ) {
        permissionsGranted.clear()
        this.permissionsNeeded = listOf(permission)

        if (messageOnDenied == null)
            this.messageOnDenied = getString(R.string.permissions_not_granded)
        else
            this.messageOnDenied = messageOnDenied

        if (messageOnDeniedLocation == null)
            this.messageOnDeniedLocation =
                getString(R.string.background_location_permissions_not_granded)
        else
            this.messageOnDeniedLocation = messageOnDeniedLocation

        this.message = message

        // For a single permission the already-granted case never reaches the system: it goes
        // straight to onPermissionGranted, which with a one-element needed list reports success at
        // once.
        checkPermission(permission, ::onPermissionGranted, ::onPermissionsNotGrantedEat)
    }

    private fun checkPermission(
        permission: String,
        onPermissionsGranted: (permission: String) -> Unit,
        onPermissionsNotGranted: (permission: String) -> Unit
    ) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            onPermissionsGranted(permission)
        else
            onPermissionsNotGranted(permission)
    }

    /**
     * If the system says an explanation should be shown, OK requests permissionsNeeded (the same
     * single permission when reached from askForPermission) and Cancel reports it rejected without
     * asking the system; otherwise it is requested without a dialog.
     */
    private fun onPermissionsNotGrantedEat(permission: String) {
        if (permissionRationale(permission)) {
            showMessageOKCancel(message, DialogInterface.OnClickListener { _, _ ->
                //prompt the user once explanation has been shown
                prepareRequestForPermissions(permissionsNeeded.toTypedArray())
            },
                DialogInterface.OnClickListener { _, _ ->
                    onPermissionsRejected(listOf(permission))
                })
        } else {
            prepareRequestForPermissions(arrayOf(permission))
        }
    }

    /**
     * Sorts every permission of the list by whether the system wants a rationale shown and handles
     * both groups in the same call; for example with A and B where only A needs an explanation, a
     * dialog is shown for A while B is requested immediately, so a second request follows if the
     * user taps OK.
     */
    private fun checkPermissions(
        permissions: List<String>,
        onPermissionsGranted: (permission: String) -> Unit,
        onPermissionsNotGranted: (permission: String) -> Unit
    ) {

        val permissionsRequired = ArrayList<String>()

        permissions.forEach {
            if (checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(it)
            }
        }

        val permissionsNeedToExplain = mutableListOf<String>()
        val permissionsNeaded = ArrayList<String>()

        permissions.forEach {
            if (permissionRationale(it))
                permissionsNeedToExplain.add(it)
            else
                permissionsNeaded.add(it)
        }
        if (permissionsNeedToExplain.isNotEmpty()) {
            onPermissionsRationaleNotGrantedEat(permissionsNeedToExplain)
        }

        if (permissionsNeaded.isNotEmpty()) {
            prepareRequestForPermissions(permissionsNeaded.toTypedArray())
        }
    }

    /**
     * Shows one dialog for the whole group; OK requests them together, and Cancel reports the
     * whole group rejected.
     */
    private fun onPermissionsRationaleNotGrantedEat(permissionsNeaded: List<String>) {
        showMessageOKCancel(message, DialogInterface.OnClickListener { _, _ ->
            //prompt the user once explanation has been shown
            prepareRequestForPermissions(permissionsNeaded.toTypedArray())
        },
            DialogInterface.OnClickListener { _, _ ->
                onPermissionsRejected(permissionsNeaded)
            })
    }

    /**
     * All requests share one request code, so answers are matched by code only, not by which call
     * made them.
     */
    private fun prepareRequestForPermissions(permissionsNeaded: Array<String>) {
        ActivityCompat.requestPermissions(
            this,
            permissionsNeaded,
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
        )
    }

    /**
     * Receives the permission names from the result, or, when reached from onPermissionGranted,
     * the internal permissionsGranted list itself.
     */
    protected abstract fun onPermissionsGranted(permissions: List<String>)

    protected abstract fun onPermissionsRejected(permissions: List<String>)

    /**
     * The branch for this class's request code handles the result fully without calling super,
     * which the lint suppression allows; other codes go to the superclass.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {

                // A location request counts as granted as soon as any of its results is granted
                if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults.contains(PackageManager.PERMISSION_GRANTED)
                ) {
                    // For example FINE and COARSE location with results DENIED and GRANTED still
                    // report both names as granted.
                    onPermissionsGranted(permissions.toList())
                    return
                }

                // A denial of activity recognition leads to the settings dialog even when other
                // permissions in the same result were granted, e.g. ACTIVITY_RECOGNITION and X
                // with DENIED and GRANTED.
                if (permissions.contains(Manifest.permission.ACTIVITY_RECOGNITION)
                    && grantResults.contains(PackageManager.PERMISSION_DENIED)
                ) {
                    showMessageOKCancel(messageOnDenied,
                        DialogInterface.OnClickListener { _, _ ->
                            val intent = Intent().apply {
                                // Opens this app's own details page, addressed by a package: URI,
                                // where the user can change the permission by hand.
                                action = ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri = Uri.fromParts(
                                    "package", packageName, null
                                )
                                data = uri
                            }
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            onPermissionsRejected(permissions.toList())
                        })
                    return
                }

                // A single denial among the results is enough to show the settings dialog; OK only
                // opens settings and reports nothing, Cancel reports every requested name as
                // rejected.
                if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                    showMessageOKCancel(messageOnDenied,
                        DialogInterface.OnClickListener { _, _ ->
                            val intent = Intent().apply {
                                action = ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri = Uri.fromParts(
                                    "package", packageName, null
                                )
                                data = uri
                            }
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            onPermissionsRejected(permissions.toList())
                        })
                } else if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // Reached only when every result is granted; an empty result array, which the
                    // system can deliver when a request is interrupted, reports neither success
                    // nor rejection.
                    onPermissionsGranted(permissions.toList())
                }
                return
            }
            else -> return super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }

    }

    /**
     * Success fires only when the count equals the needed list's size, e.g. one needed and one
     * granted.
     */
    private fun onPermissionGranted(permission: String) {
        permissionsGranted.add(permission)

        if (permissionsGranted.size == permissionsNeeded.size)
            onPermissionsGranted(permissionsGranted)
    }

    /**
     * Builds the two-button dialog with the provide and cancel labels; what each button does comes
     * from the listeners passed in.
     */
    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener
    ) {
        alertDialog(
            this,
            message,
            getString(R.string.provide),
            getString(R.string.cancel),
            okListener,
            cancelListener
        )
    }

    /**
     * Wraps the activity's shouldShowRequestPermissionRationale, which is true when the user
     * denied the permission earlier without choosing not to be asked again.
     */
    private fun permissionRationale(permission: String) =
        shouldShowRequestPermissionRationale(permission)

}
