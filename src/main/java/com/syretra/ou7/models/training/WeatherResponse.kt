/*
 * Gson target for a weather reply, grouping coordinates, conditions, main readings and wind.
 */
package com.syretra.ou7.models.training

class WeatherResponse (var coord: CoordWeather,
                       var weather: List<WeatherWeather>,
                       var main: MainWeather,
                       var wind: WindWeather)
