/*
 * Runs the Android runtime-permission flow for fragments and reports the outcome to subclasses
 * through two abstract callbacks. An ask call resets the shared state, then checks each permission
 * against the host activity. Permissions already held are counted at once. The rest either get an
 * OK/Cancel rationale dialog first or go straight to a system request. Results come back under one
 * request code: a grant adds to the count, and a denial opens a retry-or-reject dialog. When the
 * grant count reaches the number asked for, onPermissionsGranted receives the collected list.
 */
package com.syretra.ou7.screen.base

import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

abstract class BasePermissionFragment<T : BaseViewModel> : BaseFragment<T>() {


    /**
     * Every request uses this code, so results with any other code are passed to super.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124

    /**
     * Permissions of the current ask; its size is the target count checked in onPermissionGranted.
     */
    private var permissionsNeeded = emptyList<String>()

    /**
     * Replaced by a new empty list on each ask, so grants from an earlier ask don't count toward
     * the new one.
     */
    private var permissionsGranted = mutableListOf<String>()

    /**
     * Shown in rationale dialogs; messageOnDenied is shown after a denied result and defaults to a
     * string resource.
     */
    private var message = ""
    private var messageOnDenied = ""


    protected abstract fun onPermissionsGranted(name: List<String>)
    protected abstract fun onPermissionsRejected(name: List<String>)

    protected fun askForPermissions(
        permissions: List<String>,
        message: String,
        messageOnDenied: String? = null
    ) {
        // State and messages are set before the check, because the check can count grants or show
        // dialogs immediately.
        permissionsNeeded = permissions
        permissionsGranted = mutableListOf()
        this.messageOnDenied =
            messageOnDenied ?: getString(R.string.permissions_not_granded)
        this.message = message
        checkPermissions(permissions, ::onPermissionGranted, ::onPermissionsNotGrantedEat)
    }

    protected fun askForPermission(
        permission: String,
        message: String,
        messageOnDenied: String? = null
    ) {
        permissionsNeeded = listOf(permission)
        permissionsGranted = mutableListOf()
        this.messageOnDenied =
            messageOnDenied ?: getString(R.string.permissions_not_granded)
        this.message = message
        checkPermission(permission, ::onPermissionGranted, ::onPermissionsNotGrantedEat)
    }

    /**
     * Returns false when the fragment is not attached to an activity.
     */
    protected fun checkPermission(permission: String) =
        activity?.run {
            ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        } ?: false


    private fun checkPermission(
        permission: String,
        onPermissionsGranted: (String) -> Unit,
        onPermissionsNotGranted: (String) -> Unit
    ) {
        // When detached, neither callback runs and nothing is requested.
        activity?.let { activity ->

            if (ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            )
                onPermissionsGranted(permission)
            else {
                onPermissionsNotGranted(permission)
            }
        }
    }

    private fun checkPermissions(
        permissions: List<String>,
        onPermissionsGranted: (String) -> Unit,
        onPermissionsNotGranted: (String) -> Unit
    ) {
        // Example: asking for two permissions with the first already held counts one of two, and
        // only the second is sorted below.
        activity?.let { activity ->

            val permissionsNeeded = mutableListOf<String>()
            permissions.forEach { permission ->
                if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED
                )
                    permissionsNeeded.add(permission)
                else onPermissionsGranted(permission)
            }

            val rationalePermissions = mutableListOf<String>()
            val permissionsToRequest = mutableListOf<String>()

            // Only permissions that are not yet granted are explained or requested
            permissionsNeeded.forEach {
                if (permissionRationale(it))
                    rationalePermissions.add(it)
                else
                    permissionsToRequest.add(it)
            }


            // Rationale permissions wait for the user's OK before being requested, while the
            // others are requested right away, so a dialog and a system prompt may both appear.
            if (rationalePermissions.isNotEmpty())
                onPermissionsRationaleNotGrantedEat(rationalePermissions)

            if (permissionsToRequest.isNotEmpty()) {
                prepareRequestForPermissions(permissionsToRequest.toTypedArray())
            }
        }
    }

    private fun onPermissionsNotGrantedEat(permission: String) {

        // On OK the whole permissionsNeeded list is requested, which on this path is the single
        // permission.
        if (permissionRationale(permission)) {
            showMessageOKCancel(
                message,
                DialogInterface.OnClickListener { _, _ ->
                    prepareRequestForPermissions(
                        permissionsNeeded.toTypedArray()
                    )
                },
                DialogInterface.OnClickListener { _, _ ->
                    onPermissionsRejected(
                        listOf(permission)
                    )
                })
        } else {
            prepareRequestForPermissions(arrayOf(permission))
        }

    }

    private fun onPermissionsRationaleNotGrantedEat(rationalePermissions: List<String>) {
        showMessageOKCancel(
            message,
            DialogInterface.OnClickListener { _, _ ->
                prepareRequestForPermissions(rationalePermissions.toTypedArray())
            },
            DialogInterface.OnClickListener { _, _ -> onPermissionsRejected(rationalePermissions) })

    }

    private fun permissionRationale(permission: String): Boolean {
        // True when the user denied this permission before and the system still lets it be asked
        // for again.
        return shouldShowRequestPermissionRationale(permission)
    }

    private fun prepareRequestForPermissions(permissions: Array<String>) {

        activity?.let {
            // The fragment's own requestPermissions is used, so the result arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions(
                permissions,
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {
                val length = permissions.size
                // Each permissions[i] pairs with grantResults[i]. Every denied entry opens its own
                // dialog, so two denials show two dialogs; retry re-requests only that permission.
                for (i in 0 until length) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[i])
                    } else {
                        showMessageOKCancel(
                            messageOnDenied,
                            DialogInterface.OnClickListener { _, _ ->
                                prepareRequestForPermissions(
                                    arrayOf(permissions[i])
                                )
                            },
                            DialogInterface.OnClickListener { _, _ ->
                                onPermissionsRejected(listOf(permissions[i]))
                            })

                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }

    }


    private fun onPermissionGranted(permission: String) {
        // Example: with two needed, the first grant makes the size 1 and the second makes it 2,
        // which passes the live list to the subclass.
        permissionsGranted.add(permission)
        if (permissionsGranted.size == permissionsNeeded.size)
            onPermissionsGranted(permissionsGranted)
    }

    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener
    ) {
        // Nothing is shown when detached; buttons use the provide and cancel labels.
        activity?.let {
            alertDialog(
                it, message, getString(R.string.provide),
                getString(R.string.cancel), okListener, cancelListener
            )
        }
    }


}
