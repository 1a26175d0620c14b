/*
 * Gathers daily activity figures from a Google Fit helper, a Samsung Health step reader and the
 * training history repository into LiveData for a screen. Each helper exposes three streams, for a
 * ring list, a single ring and data-list events. Subscriptions forward the first two unchanged.
 * Data-list events first write their text into dataList at the event's index and then post only
 * that index, so observers re-read dataList. Once started, a five-second interval keeps re-reading
 * Google Fit day data until onCleared disposes it and drops the Google Fit helper.
 */
package com.syretra.ou7.screen.activity

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.google_fit.GoogleFitManager
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.samsung_health.StepCountReader
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.createTimeHoursFromMinuts
import com.samsung.android.sdk.healthdata.HealthDataStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

class ActivityViewModelWithSumsungAndGoogle : BaseViewModel() {
    /**
     * Created by initSamsungHealthHelper, or on demand by the two methods that take a
     * HealthDataStore; those two keep an existing reader and ignore the store passed in.
     */
    private var samsungHealthHelper: StepCountReader? = null
    private var googleFitHelper: GoogleFitManager? = GoogleFitManager()
    /**
     * A non-null value means polling has already started, which createTodayDataChangeListener
     * checks so that polling starts at most once.
     */
    private var todaySubject: Disposable? = null

    private val historyRepository = App.networkComponent.trainingHistoryRepository()

    var todayCustomTrainings: List<HistoryCustomTrainingItem> = listOf()
    var todayTrainings : MutableLiveData<List<HistoryTrainingItem>> = MutableLiveData()


    var ringListUpdate: MutableLiveData<List<UserActivityRing>> = MutableLiveData(ArrayList())
    var dataListUpdate: MutableLiveData<Int?> = MutableLiveData(null)
    var ringUpdate: MutableLiveData<Int?> = MutableLiveData(null)

    /**
     * The order is fixed: helper event indices and the hardcoded 2 in loadTodayTrainings address
     * these slots (calories, active time, training time, distance). The placeholders stay until
     * data arrives.
     */
    var dataList = mutableListOf(
            UserActivityData(R.drawable.ic_kcal_fire, "--", R.string.calories),
            UserActivityData(R.drawable.ic_active_time, "--:--", R.string.active_time),
            UserActivityData(R.drawable.ic_training_fire, "--:--", R.string.training_ou7),
            UserActivityData(R.drawable.ic_distance_locale, "--", R.string.kilometers),
    )

    init {
        googleFitHelper?.ringListUpdate?.subscribe { ringListUpdate.postValue(it) }
        googleFitHelper?.ringUpdate?.subscribe { ringUpdate.postValue(it) }
        // Null events are skipped; any other index must lie in 0..3, or the write to dataList
        // throws.
        googleFitHelper?.dataListUpdate?.subscribe {
            if (it != null) {
                dataList[it.index].data = it.data
                dataListUpdate.postValue(it.index)
            }
        }
    }

    /**
     * Replaces the current helper with a new instance and wires its streams the same way init
     * does.
     */
    fun initGoogleFitHelper(){
        googleFitHelper = GoogleFitManager()
        googleFitHelper?.ringListUpdate?.subscribe { ringListUpdate.postValue(it) }
        googleFitHelper?.ringUpdate?.subscribe { ringUpdate.postValue(it) }
        googleFitHelper?.dataListUpdate?.subscribe {
            if (it != null) {
                dataList[it.index].data = it.data
                dataListUpdate.postValue(it.index)
            }
        }
    }

    /**
     * Samsung events feed the same LiveData and dataList as Google Fit, so whichever source posts
     * last for an index is what observers see.
     */
    fun initSamsungHealthHelper(healthDataStore: HealthDataStore?){
        samsungHealthHelper = StepCountReader(healthDataStore)
        samsungHealthHelper?.ringListUpdate?.subscribe { ringListUpdate.postValue(it) }
        samsungHealthHelper?.ringUpdate?.subscribe {  ringUpdate.postValue(it) }
        samsungHealthHelper?.dataListUpdate?.subscribe {
            if (it != null) {
                dataList[it.index].data = it.data
                dataListUpdate.postValue(it.index)
            }
        }
    }

    fun googleAccountLacksPermissions(): Boolean {
        // With no helper, for example after onCleared, this reports none missing.
        return googleFitHelper?.googleAccountLacksPermissions() ?: false
    }

    fun checkSamsungHealthHasPermissions(healthDataStore: HealthDataStore?): Boolean {
        if(samsungHealthHelper == null){
            samsungHealthHelper = StepCountReader(healthDataStore)
        }
        return samsungHealthHelper?.checkSamsungHealthHasPermissions() ?: false
    }

    fun loadTodayTrainings() {
        historyRepository.getTodayTrainings( {
            var todayTimeMinutes = 0
            it.listItems.forEach {
                // A missing timeInt counts as zero, so items of 30, null and 45 minutes sum to 75.
                todayTimeMinutes += it.timeInt ?: 0
            }
            val todayTime = createTimeHoursFromMinuts(todayTimeMinutes, "--:--")
            // index 2 is the training time entry of dataList
            dataList[2].data = todayTime
            // This uses setValue, which LiveData allows only on the main thread, unlike the
            // postValue calls elsewhere.
            dataListUpdate.value = 2
            todayCustomTrainings = it.listCustom
            todayTrainings.postValue(it.listItems)
        },{ Log.w("ActivityViewModel", "Loading today's trainings failed") })
    }

    fun createTodayDataChangeListener() {
        // Requires a signed-in Google account. After the first successful start, later calls do
        // nothing.
        if (GoogleSignIn.getLastSignedInAccount(App.context) != null && todaySubject == null) {

                // The helper reads once immediately, then the interval repeats the read every five
                // seconds on the main thread.
                googleFitHelper?.subscribe()
                googleFitHelper?.readDayHistoryData()
                todaySubject = Subject.interval(5, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            googleFitHelper?.readDayHistoryData()
                        }, {
                        })
        }
    }

    fun insertAndReadData() {
        googleFitHelper?.readWeekHistoryData()
    }

    /**
     * Reads the week's history before today's.
     */
    fun insertAndReadDataFromSamsungHealth(healthDataStore: HealthDataStore?) {
        if (samsungHealthHelper == null) {
            samsungHealthHelper = StepCountReader(healthDataStore)
        }
        samsungHealthHelper?.readWeekHistoryData()
        samsungHealthHelper?.readDayHistoryData()
    }

    /**
     * Disposing stops the polling. Once the helper is null, later calls to the Google Fit wrappers
     * do nothing, and the permission check reports false.
     */
    override fun onCleared() {
        todaySubject?.dispose()
        googleFitHelper = null
        super.onCleared()
    }

    fun refreshTodayIfNeeded() {
        googleFitHelper?.refreshTodayIfNeeded()
    }
}
