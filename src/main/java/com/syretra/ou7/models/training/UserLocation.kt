package com.syretra.ou7.models.training

/**
 * UserLocation holds data for a single user location event.
 */
data class UserLocation(

    /**
     * Latitude and longitude parameters
     */
    var lat : Double,
    var lon : Double,

    /**
     * Altitude parameter
     */
    var altitude : Double,

    /**
     * Accuracy parameter
     */
    var accuracy : Float,

    /**
     * Time of event recording as a timestamp (Long)
     */
    var time : Long,

    /**
     * Vertical accuracy in meters
     */
    var verticalAccuracyMeters : Float?
)
