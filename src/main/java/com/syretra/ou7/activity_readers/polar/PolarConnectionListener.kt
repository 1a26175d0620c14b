/*
 * Callback that is given a PolarDevice when the manager reports a connect or disconnect.
 */
package com.syretra.ou7.activity_readers.polar

import com.syretra.ou7.models.training.PolarDevice

interface PolarConnectionListener {

    fun onDeviceConnected(devise: PolarDevice)

    fun onDeviceDisconnected(device: PolarDevice)

}
