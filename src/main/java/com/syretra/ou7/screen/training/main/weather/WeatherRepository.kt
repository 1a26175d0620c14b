/*
 * Fetches current weather for a coordinate through NetworkService and delivers the result on the
 * Android main thread through callbacks. getWeatherList turns the response into three display
 * rows, while getWeather wraps the whole response in CustomTrainingWeather. Both run the request
 * on a new thread, and a failure in either the request or the mapping goes to onError.
 */
package com.syretra.ou7.screen.training.main.weather

import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingWeather
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class WeatherRepository @Inject constructor(
    var service: NetworkService
) {

    fun getWeatherList(lat: Double, lon: Double, onResult: (List<WeatherItem>) -> Unit, onError: (Throwable) -> Unit) {
        service.getWeather(weatherApiUrl = "https://api.openweathermap.org/data/2.5/weather", lat,lon,"YOUR_OPENWEATHERMAP_API_KEY","ru")
            .subscribeOn(Schedulers.newThread())
            .map {
                // The response temperature is treated as Kelvin. It is first truncated to an
                // integer and then 273 is subtracted, so 293.7 becomes 293 and then 20.
                val temp = it.main.temp.toInt()-273
                // Ids 1 to 3 are non-null, so WeatherAdapter shows these as value rows, never as
                // the title row. loading is false for each of them.
                return@map listOf(
                    WeatherItem(1, R.string.tempreture,R.drawable.ic_weather_degrees,temp.toString(),R.string.celse_later,false),
                    WeatherItem(2, R.string.humidity,R.drawable.ic_weather_humidity,it.main.humidity.toString(),R.string.persent_later,false),
                    WeatherItem(3, R.string.wind_speed,R.drawable.ic_weather_wind_speed,it.wind.speed.toString(),R.string.m_s,false)
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult.invoke(it)
            }, { error ->
                onError.invoke(error)
            })
    }

    fun getWeather(lat: Double, lon: Double, onResult: (CustomTrainingWeather) -> Unit, onError: (Throwable) -> Unit) {
        service.getWeather(weatherApiUrl = com.syretra.ou7.network.dagger.backendUrl("https://api.openweathermap.org/data/2.5/weather"), lat,lon,"YOUR_OPENWEATHERMAP_API_KEY","ru")
            .subscribeOn(Schedulers.newThread())
            .map {
                return@map CustomTrainingWeather(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult.invoke(it)
            }, { error ->
                onError.invoke(error)
            })
    }

}
