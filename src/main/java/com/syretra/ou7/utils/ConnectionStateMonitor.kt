/*
 * Registers itself for cellular or Wi-Fi networks between enable and disable, and relays each
 * availability event to the onAvailable lambda.
 */
package com.syretra.ou7.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class ConnectionStateMonitor : ConnectivityManager.NetworkCallback() {

    private var connectivityManager: ConnectivityManager? = null
    private val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .build()
    var onAvailable: (() -> Unit)? = null

    fun enable(context: Context) {
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager?.registerNetworkCallback(networkRequest, this)
    }

    fun disable() {
        connectivityManager?.unregisterNetworkCallback(this)
        connectivityManager = null
        // Clearing the lambda drops the caller's reference, so a callback arriving after this does
        // nothing.
        onAvailable = null
    }

    /**
     * Called for each matching network that becomes available, on a connectivity callback thread.
     */
    override fun onAvailable(network: Network) {
        onAvailable?.invoke()
    }
}
