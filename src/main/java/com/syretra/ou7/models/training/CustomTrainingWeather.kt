/*
 * Turns a WeatherResponse into temperature, wind and humidity, then into three WeatherItem rows
 * for display.
 */
package com.syretra.ou7.models.training

import com.syretra.ou7.R

/**
 * The secondary constructor subtracts 273 from temp, so 293.6 becomes about 20.6 before display.
 */
class CustomTrainingWeather(
    var temp: Float,
    var wind: Float,
    var humidity: Float
) {

    // Temperature arrives in Kelvin
    constructor(weather: WeatherResponse) : this(
        weather.main.temp - 273,
        weather.wind.speed,
        weather.main.humidity.toFloat()
    );

   /**
    * Builds rows with ids 1 to 3; temperature and humidity are truncated toward zero, so 20.7
    * shows "20" and -0.5 shows "0", while wind keeps Float text such as "3.0".
    */
   fun getList(): List<WeatherItem> =

    listOf(
        WeatherItem(
            1, R.string.tempreture,
            R.drawable.ic_weather_degrees,
            temp.toInt().toString(), R.string.celse_later
        ),
        WeatherItem(
            2, R.string.humidity,
            R.drawable.ic_weather_humidity,
            humidity.toInt().toString(), R.string.persent_later
        ),
        WeatherItem(
            3, R.string.wind_speed,
            R.drawable.ic_weather_wind_speed,
            wind.toString(), R.string.m_s
        )
    )
}
