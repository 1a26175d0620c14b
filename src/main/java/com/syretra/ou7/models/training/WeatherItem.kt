/*
 * Display entry for one weather value, with loading false unless set.
 */
package com.syretra.ou7.models.training

class WeatherItem(var id: Int?, var name: Int?, var image: Int?, var value: String,
                  var valueDesc: Int, var loading: Boolean = false)
