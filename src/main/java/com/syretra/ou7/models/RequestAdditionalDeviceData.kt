/*
 * Gson request body that describes an extra linked device, such as a Polar device.
 */
package com.syretra.ou7.models

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.training.PolarDevice

class RequestAdditionalDeviceData(

    @SerializedName("device_id")
    var deviceId: String,

    @SerializedName("device_name")
    var deviceName: String,

    @SerializedName("device_os")
    var os: String,

    @SerializedName("device_type")
    var deviceType: Int = 2

){
    /**
     * Copies the Polar id and name, sets os to "Polar", and keeps the default device type of 2.
     */
    constructor(polar: PolarDevice) : this(polar.id, polar.name, "Polar")
}
