/*
 * Backs the main screen: badge counts read from prefs, training history times, and detection,
 * loading and clearing of a restored (interrupted) system or custom training. Each action calls a
 * repository with success and error callbacks that write into LiveData or toggle the inherited
 * progress flag. Clearing a restored custom training is two chained calls: the weather for the
 * given coordinates is fetched first, then passed to the clear request.
 */
package com.syretra.ou7.screen.main

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomTrainingWeather
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryTrainingsTimes
import com.syretra.ou7.models.training.RestoredTrainingId
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.screen.training.item.TrainingItemRepository
import java.net.ConnectException
import java.net.UnknownHostException

class MainViewModel : BasePlayerViewModel() {

    var historyTrainingsTimes = MutableLiveData<HistoryTrainingsTimes>()
    var restoredTraining = MutableLiveData<RestoredTrainingId>()

    private val repository =
        App.networkComponent.mainRepository()
    private val repositoryAddDevise =
        App.networkComponent.addDeviseRepository()
    private val repositoryWeather =
        App.networkComponent.weatherRepository()
    private var repositoryTraining: TrainingItemRepository =
        App.networkComponent.trainingForYouItemRepository()

    /**
     * Starts at the number of stored new-news entries; clearNewNewsBadge resets both prefs and
     * this value.
     */
    var refreshNewsBadge: MutableLiveData<Int> =
        MutableLiveData(App.prefs.newNewsBadge.size)

    var refreshChallengeBadge: MutableLiveData<Int> =
        MutableLiveData(App.prefs.newChallengeBadge)

    fun clearNewNewsBadge(){
        App.prefs.clearNewNewsBadge()
        // Prefs are cleared before the LiveData is set, so observers see 0 only after the stored
        // badges are gone.
        refreshNewsBadge.value = 0
    }

    fun clearNewChallengeBadge(){
        App.prefs.clearNewChallengeBadge()
        refreshChallengeBadge.value = 0
    }

    fun registerDevice(){
        repositoryAddDevise.registerDevice()
    }

    fun getTrainingTime() {
        return repository.getTrainingTime(
            { historyTrainingsTimes.value = it },
            this::onError
        )
    }

    fun haveRestoredTraining() {
        return repository.haveRestoredTraining(  { restoredTraining.value = it },
            this::onError)
    }

    var restoredSystemTraining = MutableLiveData<TrainingItem>()
    var restoredCustomTraining = MutableLiveData<HistoryCustomTrainingItem>()


    fun clearRestoredSystemTraining(id: Int) {
        return repository.clearRestoredSystemTraining(id, this::onErrorWithInternetCheck)
    }

    /**
     * Progress goes on here and is turned off only by the success callback.
     */
    fun getSystemTraining(id: Int) {
        setProgress(true)
        repositoryTraining.getTraining(
            id,
            {
                // Copies the wrapper's id and saved exercise position onto the training; a missing
                // details object means restarting at position 0.
                it.training.userTrainingId = it.id
                it.training.restoredPosition = it.details?.exercisePosition ?: 0
                // postValue, unlike setting value, may be called off the main thread.
                restoredSystemTraining.postValue(it.training)
                setProgress(false)
            },
            { errorResponse: Throwable ->
                onErrorWithInternetCheck(errorResponse)
                // For network-unreachable errors progress is set back on, so the screen keeps its
                // loading state; other errors do not turn it off here.
                if (errorResponse is UnknownHostException || errorResponse is ConnectException) {
                    setProgress(true)
                }
                // Makes Unit the lambda's result explicitly, rather than the if statement.
                Unit
            }
        )
    }

    /**
     * Same progress and error handling as getSystemTraining, without adjusting the item.
     */
    fun getCustomTraining(id: Int) {
        setProgress(true)
        repository.getRestoredCustomTraining(
            id,
            {
                restoredCustomTraining.postValue(it)
                setProgress(false)
            },
            { errorResponse: Throwable ->
                onErrorWithInternetCheck(errorResponse)
                if (errorResponse is UnknownHostException || errorResponse is ConnectException) {
                    setProgress(true)
                }
                Unit
            }
        )
    }

    /**
     * Progress stays on across both requests; a weather error ends it, but a failed clear does
     * not.
     */
    fun clearRestoredCustomTrainingFrom(latitude: Double, longitude: Double, id: Int) {
        setProgress(true)

        repositoryWeather.getWeather(
            latitude,
            longitude,
            {
                clearRestoredCustomTraining(id, it)
            },
            {
                onErrorWithInternetCheck(it)
                setProgress(false)
            },
        )
    }

    /**
     * Reached only from the weather success callback, so it always receives fetched weather.
     */
    private fun clearRestoredCustomTraining(
        id: Int,
        weather: CustomTrainingWeather
    ) {
        repository.clearRestoredCustomTraining(
            id,
            weather,
            {
                setProgress(false)
            },
            this::onErrorWithInternetCheck,

            )
    }

}
