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
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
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
    private val client by lazy { getSystemService(LOCATION_SERVICE) as LocationManager }

    // The device's GPS provider (no Play services location here).
    private val callback = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Fixes that arrive while the training is paused are not part of the route.
            if (paused) return
            location.let {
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
        override fun onStatusChanged(provider: String?, status: Int, extras: android.os.Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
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
        client.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0f, callback, Looper.getMainLooper())
        requesting = true
    }

    fun removeLocationUpdates() {
        client.removeUpdates(callback)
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
        client.removeUpdates(callback)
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
