/*
 * Callback that gets scan results as a full device list, and gets connections.
 */
package com.syretra.ou7.activity_readers.polar

import com.syretra.ou7.models.training.PolarDevice

interface PolarDeviceListener {

    fun onDeviceListChange(devices: MutableList<PolarDevice>)

    fun onDeviceConnected(devise: PolarDevice)

}
