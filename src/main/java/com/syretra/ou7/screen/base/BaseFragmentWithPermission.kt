/*
 * Runs the Android runtime-permission flow for a fragment and reports the outcome through two
 * abstract callbacks. askForPermissions or askForPermission first overwrite the shared state: the
 * needed list, the granted list, and both dialog messages. The code then checks each permission.
 * Granted ones go to onPermissionGranted, which fires onPermissionsGranted once enough names have
 * been collected. Missing ones get either a rationale dialog or a system request tagged with a
 * private request code. onRequestPermissionsResult sends grants to the same collector and sends
 * each denial to a retry-or-cancel dialog, so a new ask call mid-flow replaces the earlier
 * request's targets.
 */
package com.syretra.ou7.screen.base

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

abstract class BaseFragmentWithPermission<T : BaseViewModel> : BaseFragment<T>() {
    /**
     * Tags system requests so onRequestPermissionsResult can tell its own results apart; results
     * with other codes go to super.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    /**
     * Its size is the target count that onPermissionGranted compares against.
     */
    private var permissionsNeeded: List<String> = listOf()
    private val permissionsGranted: MutableList<String> = mutableListOf()
    private var message: String = ""
    private var messageOnDenied: String = ""

    protected abstract fun onPermissionsGranted(permissionsGraanted: List<String>)
    protected abstract fun onPermissionsRejected(permissionsNotGranted: List<String>)


    protected fun askForPermissions(permissions: List<String>, message: String, messageOnDenied: String? = null) {
        this.permissionsNeeded = permissions
        permissionsGranted.clear()
        // Falls back to a generic string resource when the caller gives no denial text.
        this.messageOnDenied = messageOnDenied ?: getString(R.string.permissions_not_granded)
        this.message = message
        checkPermissions(permissions, ::onPermissionGranted) {
            if (permissionRationale(it)) {
                showMessageOKCancel(
                    message,
                    {
                        dialog, which -> prepareRequestForPermissions(permissionsNeeded.toTypedArray())
                    },
                    {
                        dialog, which -> onPermissionsRejected(listOf(it))
                    })
            } else {
                prepareRequestForPermissions(arrayOf(it))
            }
        }
    }

    /**
     * Single-permission variant: if a rationale is due, OK re-requests permissionsNeeded (here
     * just this permission) and Cancel reports it rejected; otherwise it is requested straight
     * away.
     */
    protected fun askForPermission(permission: String, message: String, messageOnDenied: String? = null) {
        this.permissionsNeeded = listOf(permission)
        permissionsGranted.clear()
        this.messageOnDenied = messageOnDenied ?: getString(R.string.permissions_not_granded)
        this.message = message
        checkPermission(permission, ::onPermissionGranted) {
            if (permissionRationale(it)) {
                showMessageOKCancel(
                    message,
                    {
                        dialog, which -> prepareRequestForPermissions(permissionsNeeded.toTypedArray())
                    },
                    {
                        dialog, which -> onPermissionsRejected(listOf(it))
                    })
            } else {
                prepareRequestForPermissions(arrayOf(permission))
            }
        }
    }

    /**
     * Returns false when the fragment has no activity, so a detached fragment reads every
     * permission as not granted.
     */
    protected fun checkPermission(permission: String): Boolean {
        return activity?.let {
            ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED
        } ?: return false
    }

    /**
     * Does nothing at all when the fragment is detached, so neither callback runs.
     */
    private fun checkPermission(permission: String, onPermissionsGranted : (String) -> Unit, function: (String) -> Unit) {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted(permission)
            } else {
                function(permission)
            }
        }
    }


    private fun checkPermissions(permissions: List<String>, onPermissionsGranted : (String) -> Unit, function: (String) -> Unit) {
        activity?.let { activity ->
            val permissionsLeft: MutableList<String> = mutableListOf()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                    permissionsLeft.add(permission)

                } else {
                    onPermissionsGranted(permission)
                }
            }

            // first holds permissions the user denied before and that want an explanation; second
            // holds those requested without one. For example, with CAMERA and LOCATION both
            // missing and only CAMERA needing a rationale, CAMERA gets the dialog and LOCATION is
            // requested at once, as separate requests.
            val shouldWeBother = permissionsLeft.partition { permissionRationale(it) }
            if (shouldWeBother.first.isNotEmpty()) {
                onPermissionsRationaleNotGrantedEat(shouldWeBother.first)
            }
            if (shouldWeBother.second.isNotEmpty()) {
                prepareRequestForPermissions(shouldWeBother.second.toTypedArray())
            }

        }
    }

    /**
     * OK re-requests the whole rationale group; Cancel reports every permission in it as rejected.
     */
    private fun onPermissionsRationaleNotGrantedEat(permissionsNeaded: List<String>) {
        showMessageOKCancel(
            message,
            {
                dialog, which -> prepareRequestForPermissions(permissionsNeaded.toTypedArray())
            },
            {
                    dialog, which -> onPermissionsRejected(permissionsNeaded)
            })
    }



    private fun prepareRequestForPermissions(permissionsNeaded: Array<String>) {
        requestPermissions(
            permissionsNeaded,
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * grantResults is read in parallel with permissions by index.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i])
                } else {
                    // Each denied permission opens its own dialog, and OK re-requests only that
                    // one permission.
                    showMessageOKCancel(messageOnDenied,
                        DialogInterface.OnClickListener { dialog, which -> prepareRequestForPermissions(arrayOf(permissions[i])) },
                        DialogInterface.OnClickListener { dialog, which -> onPermissionsRejected(listOf(permissions[i])) }
                    )
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * Ignores duplicate names, so a permission reported twice (already granted, then granted again
     * by a request) counts once.
     */
    private fun onPermissionGranted(name: String) {
        if (name in permissionsGranted) return
        permissionsGranted.add(name)
        // With two permissions needed, the first grant leaves the size at 1 and nothing fires; the
        // second grant reaches 2 and passes both names. If any permission stays rejected, the
        // count never reaches the target.
        if (permissionsGranted.size >= permissionsNeeded.size) {
            onPermissionsGranted(permissionsGranted.toList())
        }

    }

    /**
     * Shows no dialog when the fragment has no activity.
     */
    private fun showMessageOKCancel(message: String,
                                    okListener: DialogInterface.OnClickListener,
                                    cancelListener: DialogInterface.OnClickListener) {
        activity?.let { alertDialog(it,
            message = message,
            positiveButtonText = getString(R.string.provide),
            okListener = okListener,
            negativButtonText = getString(R.string.cancel),
            cancelListener = cancelListener
        ) }

    }

    /**
     * Fragment.shouldShowRequestPermissionRationale returns true after an earlier denial unless
     * the user chose not to be asked again.
     */
    private fun permissionRationale(permission : String) : Boolean {
       return shouldShowRequestPermissionRationale(permission)
    }

}
