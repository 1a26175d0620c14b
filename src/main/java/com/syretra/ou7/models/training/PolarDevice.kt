/*
 * Mutable record of a device's id, name, address and selection flag.
 */
package com.syretra.ou7.models.training

class PolarDevice(

    var id: String,
    var name: String,
    var selected: Boolean,
    var address: String,
)
