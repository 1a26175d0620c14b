package com.syretra.ou7.models.training

/**
 * The coordinates the weather is for, in degrees with their fraction.
 */
class CoordWeather(
    var lon: Double,
    var lat: Double
)
