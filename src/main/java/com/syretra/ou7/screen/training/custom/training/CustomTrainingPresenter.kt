/*
 * Binds the location updates service for a custom training screen and starts its location updates
 * once the connection is made. isBounded records whether an unbind is due: unBindOnStop unbinds
 * only while it is true, and unBindOnDestroy also stops updates and the service.
 */
package com.syretra.ou7.screen.training.custom.training

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.syretra.ou7.screen.training.custom.training.service.LocationUpdatesService

class CustomTrainingPresenter(private val view: CustomTrainingContract.View, private val context: Context) : CustomTrainingContract.Presenter {


    private var _service : LocationUpdatesService? = null
    private var isBounded  =false

    private val _serviceConnection = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to LocationUpdatesService.LocalBinder, so this connection expects
            // that service's local binder.
            val binder = service as LocationUpdatesService.LocalBinder
            _service = binder.service
            _service?.requestLocationUpdates()
            isBounded = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            _service =null
            isBounded  =  false
        }
    }

    override fun clearService() {
         _service?.removeLocationUpdates()
        // Clearing isBounded here means a later unBindOnStop skips unbindService.
        isBounded = false
    }

    override fun changeServiceConfiguration(result: Boolean) {
        _service?.setChangingConfiguration(result)
    }

    override fun unBindOnStop() {

        if (isBounded) {
            context.unbindService(_serviceConnection)
            isBounded = false
        }
    }

    override fun unBindOnDestroy() {
        // Exceptions from these calls are caught and ignored.
        try {

            clearService()
            context.unbindService(_serviceConnection)
            context.stopService(Intent(context, LocationUpdatesService::class.java))

        }catch (e:Exception){

        }

    }


    override fun bindService() {
        // BIND_AUTO_CREATE creates the service if it is not running; location updates start in
        // onServiceConnected, not here.
        context.bindService(
            Intent(context, LocationUpdatesService::class.java),
            _serviceConnection,  Context.BIND_AUTO_CREATE
        )
    }
}
