/*
 * Wraps NetworkService calls in RxJava pipelines that run each request on a new thread and deliver
 * the outcome on the Android main thread through onResult and onError callbacks. A weather
 * response is mapped into three display rows. The training-category page and the custom program
 * are fetched in parallel and merged into one TrainingPlusProgram. The custom program can also be
 * fetched on its own.
 */
package com.syretra.ou7.screen.training.main

import com.google.gson.JsonSyntaxException
import com.syretra.ou7.R
import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.network.BaseListResponse
import com.syretra.ou7.network.service.NetworkService
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class MainTrainingRepositoryV2 @Inject constructor(var service: NetworkService) {


    private val today = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps())
    )

    /**
     * Requests the weather for the given coordinates and turns the response into three WeatherItem
     * rows with ids 1 to 3: temperature, humidity and wind speed, each paired with a label, an
     * icon and a unit string resource.
     */
    fun getWeatherList(lat: Double, lon: Double, onResult: (List<WeatherItem>) -> Unit, onError: (Throwable) -> Unit) {

        service.getWeather(com.syretra.ou7.network.dagger.backendUrl("https://api.openweathermap.org/data/2.5/weather"), lat, lon,
                "YOUR_OPENWEATHERMAP_API_KEY", "ru")
                .subscribeOn(Schedulers.newThread())
                .map {
                    // Kelvin to Celsius
                    val temp = it.main.temp - 273
                    // Temperature is shown as a whole number: 293.6 K becomes 20.6, and toInt
                    // truncates it to 20. Humidity and wind speed are passed through as their
                    // toString values.
                    listOf(
                            WeatherItem(1, R.string.tempreture, R.drawable.ic_weather_degrees, temp.toInt().toString(), R.string.celse_later),
                            WeatherItem(2, R.string.humidity, R.drawable.ic_weather_humidity, it.main.humidity.toString(), R.string.persent_later),
                            WeatherItem(3, R.string.wind_speed, R.drawable.ic_weather_wind_speed, it.wind.speed.toString(), R.string.m_s)
                    )
                }

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onResult(it)
                }, {
                    // Request failures and failures thrown inside the map step both arrive here on
                    // the main thread.
                    onError.invoke(it)
                })
    }

    private var formater = SimpleDateFormat("yyyyy-MM-dd")
    /**
     * Page size for the training-category request, which starts at offset 0, so only the first
     * four categories are asked for.
     */
    private val limit = 4
    fun getWithoutWeatherForTraining(onResult: (TrainingPlusProgram) -> Unit, onError: (Throwable) -> Unit) {
        // Single.zip subscribes to both requests and emits only after both succeed. If either one
        // fails, the combined Single fails with that error and no TrainingPlusProgram is built.
        val zip = Single.zip(service.getTrainingCategoryList(0, limit),
            service.getCustomProgram(),
                object : BiFunction<BaseResponse<BaseListResponse<TrainingCategoryItem>>, BaseResponse<CustomProgram>, TrainingPlusProgram> {
                    override fun apply(trainingResponse: BaseResponse<BaseListResponse<TrainingCategoryItem>>, programResponse: BaseResponse<CustomProgram>): TrainingPlusProgram {
                        // Either nested data field may be null, so TrainingPlusProgram can receive
                        // a null list or a null program. The view model treats a null program as
                        // the empty state.
                        return TrainingPlusProgram(trainingResponse.data?.data, programResponse.data)
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onResult(it)
                }, {
                    // A JsonSyntaxException, such as a response body that does not parse, is
                    // dropped here, so in that case neither onResult nor onError runs.
                    if (it !is JsonSyntaxException)
                        onError(it)
                })
    }

    /**
     * Fetches the custom program alone and passes its data field to onResult without further
     * mapping.
     */
    fun getUserProgram(onResult: (CustomProgram) -> Unit, onError: (Throwable) -> Unit) {
        service.getCustomProgram()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult(it.data) }, { onError(it) })
    }
}
