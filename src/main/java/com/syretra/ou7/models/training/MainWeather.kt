/*
 * Mutable holder pairing a float temperature with an integer humidity value.
 */
package com.syretra.ou7.models.training

class MainWeather(

    var temp: Float,
    var humidity: Int,
)
