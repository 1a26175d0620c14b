package com.syretra.ou7.screen.training.custom.training.service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.LocationEvent
import com.syretra.ou7.models.training.UserLocation
import org.greenrobot.eventbus.EventBus

/**
 * Records the route of a custom training. Each fix is stored through PrefManager.addUserLocation
 * and announced with a LocationEvent. Once updates are requested the service is also started, so
 * it outlives an unbind; while no screen is bound it runs in the foreground.
 */
class LocationUpdatesService : Service() {

    inner class LocalBinder : Binder() {
        val service: LocationUpdatesService
            get() = this@LocationUpdatesService
    }

    private val binder = LocalBinder()
    private var changingConfiguration = false
    private var paused = false
    private var requesting = false
    private val client by lazy { LocationServices.getFusedLocationProviderClient(this) }

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Fixes that arrive while the training is paused are not part of the route.
            if (paused) return
            result.locations.forEach {
                App.prefs.addUserLocation(
                    UserLocation(
                        it.latitude, it.longitude, it.altitude, it.accuracy, it.time,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && it.hasVerticalAccuracy())
                            it.verticalAccuracyMeters else null
                    )
                )
            }
            EventBus.getDefault().post(LocationEvent())
        }
    }

    override fun onBind(intent: Intent): IBinder {
        stopForeground(true)
        changingConfiguration = false
        return binder
    }

    override fun onRebind(intent: Intent) {
        stopForeground(true)
        changingConfiguration = false
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent): Boolean {
        if (!changingConfiguration && requesting) startForeground(NOTIFICATION_ID, createNotification())
        // true, so a later bind goes through onRebind.
        return true
    }

    fun requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) return
        startService(Intent(applicationContext, LocationUpdatesService::class.java))
        client.requestLocationUpdates(
            LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = UPDATE_INTERVAL
                fastestInterval = UPDATE_INTERVAL / 2
            },
            callback,
            Looper.getMainLooper()
        )
        requesting = true
    }

    fun removeLocationUpdates() {
        client.removeLocationUpdates(callback)
        requesting = false
        stopSelf()
    }

    /**
     * Called with the training's paused state.
     */
    fun onStopClicked(paused: Boolean) {
        this.paused = paused
    }

    /**
     * While true, an unbind does not move the service to the foreground.
     */
    fun setChangingConfiguration(changing: Boolean) {
        changingConfiguration = changing
    }

    override fun onDestroy() {
        client.removeLocationUpdates(callback)
        super.onDestroy()
    }

    private fun createNotification() =
        NotificationCompat.Builder(this, CHANNEL_ID).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.location_updates_channel),
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
            setSmallIcon(R.drawable.ic_logo_white)
            setContentTitle(getString(R.string.app_name))
            setContentText(getString(R.string.location_updates_text))
            setOngoing(true)
        }.build()

    companion object {
        private const val CHANNEL_ID = "custom_training_location"
        private const val NOTIFICATION_ID = 12345678
        private const val UPDATE_INTERVAL = 1000L
    }
}
