/*
 * Wind readings from a weather reply, with speed and deg as floats.
 */
package com.syretra.ou7.models.training

class WindWeather (var speed: Float, var deg: Float)
