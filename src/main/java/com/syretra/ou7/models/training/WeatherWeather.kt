/*
 * One condition entry from a weather reply's weather list, holding its main text.
 */
package com.syretra.ou7.models.training

class WeatherWeather (var main: String)
