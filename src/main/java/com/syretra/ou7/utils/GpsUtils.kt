/*
 * Makes sure GPS is on before location work. If the GPS provider is already enabled, the listener
 * hears true at once. Otherwise Play services checks the high-accuracy location settings and,
 * where it can, shows its enable-location dialog, whose outcome goes to the activity's result
 * callback under C.GPS_REQUEST rather than to this listener.
 */
package com.syretra.ou7.utils

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.syretra.ou7.base.C

/**
 * Reports whether GPS is on; when it is off, asks Play services to show the "turn on location"
 * dialog, whose answer comes back to the activity as request C.GPS_REQUEST.
 */
class GpsUtils(private val activity: Activity) {

    interface OnGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    /**
     * The listener is called at most once, and not at all when the dialog is shown, so callers
     * also need their activity-result handling.
     */
    fun turnGPSOn(listener: OnGpsListener) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true)
            return
        }
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .setAlwaysShow(true)
            .build()
        // Listeners bound to the activity are removed when it stops, so a task that finishes later
        // reaches no one.
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
            .addOnSuccessListener(activity) { listener.gpsStatus(true) }
            .addOnFailureListener(activity) { e ->
                if (e is ResolvableApiException) {
                    try {
                        // setAlwaysShow(true) above keeps the dialog free of a "never" choice; the
                        // user's answer arrives only as an activity result.
                        e.startResolutionForResult(activity, C.GPS_REQUEST)
                    } catch (sendError: IntentSender.SendIntentException) {
                        listener.gpsStatus(false)
                    }
                } else {
                    listener.gpsStatus(false)
                }
            }
    }
}
