/*
 * Holds the LiveData state behind the main training screen and fills it from
 * MainTrainingRepositoryV2. A weather request stores the coordinates in App.prefs and in this view
 * model, and it toggles weatherProgress around the call. The no-weather path inserts a placeholder
 * weather row when none is loaded, then loads the training categories and the custom program
 * together. The custom training tiles are a fixed list of four items whose time strings are filled
 * from history results by type, after which updateCustomProgram signals the view.
 */
package com.syretra.ou7.screen.training.main

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomTrainingItem
import com.syretra.ou7.models.training.HistoryCustomTrainingTime
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.createTimeHoursFromSecond

class MainTrainingViewModelV2 : BaseViewModel() {

    var latitude: Double? = null
    var longitude: Double? = null


    /**
     * Obtained from the app-wide networkComponent instead of being passed in through the
     * constructor.
     */
    private val repository = App.networkComponent.mainTrainingRepositoryV2()

    /**
     * The tiles are ordered by type as 4, 5, 1, 2. updateCustomTrainings writes to them by index,
     * so reordering this list also means changing those indexes. Each time starts as the "--:--"
     * placeholder.
     */
    var customTrainingList = mutableListOf(
        CustomTrainingItem(4, R.string.run_track, "--:--", R.drawable.ic_run_track_color, R.drawable.ic_run_track_color_bg),
            CustomTrainingItem(5, R.string.walking_track, "--:--", R.drawable.ic_walking_track_color, R.drawable.ic_walking_track_color_bg),
            CustomTrainingItem(1, R.string.run, "--:--", R.drawable.ic_run_color, R.drawable.ic_run_color_bg),
            CustomTrainingItem(2, R.string.walking, "--:--", R.drawable.ic_walking_color, R.drawable.ic_walking_color_bg)
    )


    var weather = MutableLiveData<List<WeatherItem>>()

    /**
     * Starts as true, so the weather area shows loading until getWeather succeeds or fails.
     */
    var weatherProgress = MutableLiveData<Boolean>(true)

    var trainings = MutableLiveData<List<TrainingCategoryItem>>()

    var programs = MutableLiveData<CustomProgram>()
    /**
     * Set to true when the combined load returns no program.
     */
    var emptyProgram = MutableLiveData<Boolean>()

    var updateCustomProgram = MutableLiveData<Boolean>(true)

    /**
     * The coordinates are saved to App.prefs before the request is made, so they are kept even if
     * the weather call fails.
     */
    fun getWeather(lat: Double, lon: Double) {
        App.prefs.latitude = lat
        App.prefs.longitude = lon
        latitude = lat
        longitude = lon
        weatherProgress.postValue(true)

        // weatherProgress is cleared on both outcomes. On failure, weather keeps whatever value it
        // held before.
        repository.getWeatherList(lat, lon, onResult = {
            weatherProgress.postValue(false)

            weather.postValue(it)
        }, onError = {
            weatherProgress.postValue(false)
        })
    }

    fun getUserProgram() {
        repository.getUserProgram(onResult = {
            programs.value = it
        }, onError = {
            onErrorWithInternetCheck(it)
        })

    }


    /**
     * setProgress(false) runs only on success. On error, onErrorWithInternetCheck handles the
     * failure instead.
     */
    private fun getWithoutWeatherRefresh() {
        repository.getWithoutWeatherForTraining(onResult = {
            allTraining(it)
            setProgress(false)
        }, onError = {
            onErrorWithInternetCheck(it)
        })
    }

    fun getWithoutWeather() {
        // Placeholder item when no weather is available
        if (weather.value.isNullOrEmpty()) {
            // This runs only while weather is null or empty. A weather list that is already loaded
            // is kept, and this path does not refresh it.
            weather.value = listOf(WeatherItem(null, null, null, "", 0))
        }
        getWithoutWeatherRefresh()
    }

    fun updateCustomTrainings(times: List<HistoryCustomTrainingTime>) {
        // Each tile takes the result of the first history entry with its type, or 0 seconds when
        // no entry matches, and passes it to createTimeHoursFromSecond with "--:--" as the
        // fallback. Index 2 is type 1, index 3 is type 2, index 0 is type 4 and index 1 is type 5,
        // matching the list order.
        customTrainingList[2].time = createTimeHoursFromSecond(times.firstOrNull { it.type == 1 }?.result ?: 0, "--:--")

        customTrainingList[3].time = createTimeHoursFromSecond(times.firstOrNull { it.type == 2 }?.result ?: 0, "--:--")

        customTrainingList[0].time = createTimeHoursFromSecond(times.firstOrNull { it.type == 4 }?.result ?: 0, "--:--")

        customTrainingList[1].time = createTimeHoursFromSecond(times.firstOrNull { it.type == 5 }?.result ?: 0, "--:--")

        // This is set with value instead of postValue, so LiveData requires the call to come from
        // the main thread.
        updateCustomProgram.value = true
    }

    private fun allTraining(result: TrainingPlusProgram) {
        trainings.value = result.trainingItem
        programs.value = result.program

        // programs has already been set to the same null just above, so observers of programs also
        // receive the empty state alongside emptyProgram.
        if (result.program == null) emptyProgram.value = true

    }


}
