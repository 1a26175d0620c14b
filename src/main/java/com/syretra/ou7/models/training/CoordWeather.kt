package com.syretra.ou7.models.training

/**
 * Int fields hold whole degrees only and cannot keep a fractional coordinate.
 */
class CoordWeather(
    var lon: Int,
    var lat: Int
)
