/*
 * Starts a statistic load for a timestamp, shows progress while it runs, and publishes the result
 * through the statistic LiveData for the screen to observe.
 */
package com.syretra.ou7.screen.statistic

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.statistic.StatisticDisplay
import com.syretra.ou7.screen.base.BaseViewModel

class StatisticViewModel : BaseViewModel() {

    private var repository = App.networkComponent.statisticRepository()
    var statistic = MutableLiveData<StatisticDisplay>()

    fun getStatistic(date: Long) {
        setProgress(true)

        repository.getStatistic(
            date,
            {
                statistic.postValue(it)
                // Progress is cleared only on this success path; failures go to
                // onErrorWithInternetCheck instead.
                setProgress(false)
            },
            {
                onErrorWithInternetCheck(it)
            })
    }
}
