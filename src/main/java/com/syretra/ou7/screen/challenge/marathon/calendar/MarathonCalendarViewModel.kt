/*
 * Exposes a marathon calendar to the screen as LiveData, switching the base class's progress state
 * on around a repository load.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.screen.base.BaseViewModel

class MarathonCalendarViewModel : BaseViewModel() {

    private val repository = App.networkComponent.marathonCalendarRepository()

    var marathonCalendar = MutableLiveData<List<MarathonCalendarMainItem>>()

    /**
     * Progress is cleared only on success; errors go to the base class's internet-aware handler.
     */
    fun getMarathonCalendar(id: Int) {
        setProgress(true)
        repository.getMarathonCalendar(id,
                { marathonCalendar.postValue(it)
                    setProgress(false)},
                { onErrorWithInternetCheck(it) })
    }

}
