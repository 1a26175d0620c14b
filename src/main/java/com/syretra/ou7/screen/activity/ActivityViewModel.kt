/*
 * Backs the activity screen: it keeps per-day activity history fetched from the repository and
 * publishes the selected day's values, trainings and step ring through LiveData. Google Fit
 * readings for today arrive through two ReplaySubjects, one for step counts and one for indexed
 * value updates. They change what is shown only while selectedDay equals today.
 * createTodayDataChangeListener reads fit data once and then every 15 seconds, and onPause or
 * onCleared stop that polling. onStepClick switches the shown day using the history held in
 * mainList.
 */
package com.syretra.ou7.screen.activity

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.logger.logs.AppRunLogRepository
import com.syretra.ou7.models.activity.UserActivityBigRing
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.activity.UserActivityDataIndex
import com.syretra.ou7.models.activity.UserActivitySmallRing
import com.syretra.ou7.models.activity.UserActivityUIByDate
import com.syretra.ou7.models.challenge.ActivityMarathon
import com.syretra.ou7.models.error.ButtonLog
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.models.training.HistoryTrainingItemBase
import com.syretra.ou7.screen.base.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ActivityViewModel : BaseViewModel() {


    private lateinit var repositoryLog: AppRunLogRepository
    private lateinit var repository: ActivityRepository
    /**
     * Holds the polling subscription. Null means no poll is running, which
     * createTodayDataChangeListener checks and onPause and onCleared restore.
     */
    private var todaySubject: Disposable? = null
    /**
     * Items in fixed order: kcal, active time, training, kilometers. Index 0 is the kcal entry
     * that getOrSaveLocalKcall rewrites, and UserActivityDataIndex.index points into this list.
     */
    private lateinit var dataList: List<UserActivityData>
    /**
     * Computed once when the view model is created; nothing in this class recomputes it.
     */
    var today = currentDay()

    /**
     * The current day in GMT+5, the app's days, as that date's UTC midnight in epoch seconds, e.g.
     * 86400 for the second day after the epoch.
     */
    fun currentDay() = (Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { add(Calendar.HOUR_OF_DAY, 5) }.getMidnight().timeInMillis/1000).toInt()

    lateinit var ringListUpdate: MutableLiveData<List<UserActivitySmallRing>>
    lateinit var todayNews: MutableLiveData<List<NewsItem>>
    lateinit var nutritionProgram: MutableLiveData<NutritionProgram>
    lateinit var todayTrainings: MutableLiveData<List<HistoryTrainingItemBase>>
    lateinit var marathonItems: MutableLiveData<List<ActivityMarathon>>


    lateinit var dataListUpdate: MutableLiveData<List<UserActivityData>>
    private lateinit var ringUpdateSubject: Subject<Int>
    private lateinit var dataListUpdateSubject: Subject<UserActivityDataIndex>
    lateinit var ringStepUpdate: MutableLiveData<UserActivityBigRing>
    lateinit var onReceiveFitData: MutableLiveData<Boolean>

    /**
     * Highest today step count seen from the ring subject; this class never lowers it.
     */
    var localSteps = 0

    /**
     * Day key in epoch seconds of the day being shown; live fit updates apply only while it equals
     * today.
     */
    var selectedDay: Int = today
    /**
     * History keyed by day, replaced whole on each getActivityHistoryForDate result.
     */
    private var mainList: MutableMap<Int, UserActivityUIByDate> = mutableMapOf()

    init {

        // A ReplaySubject keeps every emitted value and replays it to later subscribers.
        dataListUpdateSubject = ReplaySubject.create()
        ringUpdateSubject = ReplaySubject.create()

        repository = App.networkComponent.activityRepository()
        repositoryLog = App.networkComponent.appRunLogRepository()

        dataList = listOf(
            UserActivityData(
                R.drawable.ic_kcal_fire,
                "--",
                R.string.active_kcal
            ),
            UserActivityData(
                R.drawable.ic_active_time,
                "--:--",
                R.string.active_time
            ),
            UserActivityData(
                R.drawable.ic_training_fire,
                "--:--",
                R.string.training_ou7
            ),
            UserActivityData(
                R.drawable.ic_distance_locale,
                "--",
                R.string.kilometers
            )
        )

        ringListUpdate = MutableLiveData<List<UserActivitySmallRing>>()

        todayNews = MutableLiveData<List<NewsItem>>()
        nutritionProgram = MutableLiveData<NutritionProgram>()
        todayTrainings = MutableLiveData<List<HistoryTrainingItemBase>>()
        marathonItems = MutableLiveData<List<ActivityMarathon>>()

        dataListUpdate = MutableLiveData<List<UserActivityData>>()
        ringStepUpdate = MutableLiveData<UserActivityBigRing>()
        selectedDay = today
        mainList = mutableMapOf()
        onReceiveFitData = MutableLiveData<Boolean>()

        // A null step count counts as 0. Example: the ring shows 1200 and 1500 arrives for today,
        // so localSteps becomes 1500 (if it was lower) and the ring gets (1500, today, 1200); a
        // repeated 1500 emits nothing.
        ringUpdateSubject.subscribe {
            if (selectedDay == today) {
                if((it?:0) >  localSteps) localSteps = it?:0
                if (ringStepUpdate.value?.steps != (it?:0))
                    ringStepUpdate.value = UserActivityBigRing(it ?: 0, today, ringStepUpdate.value?.steps ?: 0)
            }
        }

        // Each update overwrites the dataList entry at its index; postValue lets this run off the
        // main thread.
        dataListUpdateSubject.apply {
            subscribe {
                if (it != null) {
                    if (selectedDay == today) {
                        Log.i("FIT-DATA",dataList[0].data + "  ,  "+selectedDay)
                        // A numeric kcal text is replaced by what the prefs return, while a
                        // placeholder such as "--" is left as it is.
                        getOrSaveLocalKcall(today,dataList[0])?.let { data0 ->
                            dataList[0].data = data0
                        }
                        // An update with index 0 overwrites the kcal value set just above.
                        dataList[it.index].data = it.data
                        dataListUpdate.postValue(dataList)
                    }
                }
            }
        }
    }

    fun insertAndReadData() {
        App.userActivityService.insertAndReadData(onReceiveFitData)
    }

    fun onNutritionCreateClick() {
        sendLogToServer(1)
    }

    /**
     * The time is the device clock in epoch seconds.
     */
    fun sendLogToServer(type: Int, targetId: Int = 0) {
        val calendar = Calendar.getInstance()
        val time = (calendar.timeInMillis) / 1000
        repositoryLog.setButtonClick(
            ButtonLog(
                type = type,
                layout = "PROFILE_ACTIVITY_LAYOUT",
                time = time,
                targetId = targetId
            )
        )
    }

    /**
     * associateBy keeps the last item for a repeated day. The selected day is redisplayed only if
     * the result contains it.
     */
    fun getActivityHistoryForDate(date: Int) {
        repository.getActivity(date, { result ->
            mainList = result.associateBy { it.day }.toMutableMap()
            ringListUpdate.value = result.map {
                UserActivitySmallRing(
                    steps = it.step,
                    dayOfWeek = it.shortName,
                    day = it.day,
                    isSelected = selectedDay == it.day
                )
            }
            mainList[selectedDay]?.let {
                displaySelectedDay(it)
            }
        }, { onErrorWithInternetCheck(it) })
    }

    fun getMain() {
        repository.getMain({ result ->
            nutritionProgram.value = result.nutrition
            todayNews.value = result.latestNews
            marathonItems.value = result.tournament
        }, { onErrorWithInternetCheck(it) })
    }

    fun onStepClick(position: Int) {
        // A null ring list falls back to today, and a position outside the list makes get throw.
        val day = ringListUpdate.value?.get(position)?.day ?: today
        // Future days are ignored. A past day that is missing from mainList still becomes
        // selectedDay, but nothing is redisplayed.
        if(day <= today) {
            selectedDay = day
            mainList[day]?.let {
                displaySelectedDay(it)
            }
        }
    }

    private fun displaySelectedDay(item: UserActivityUIByDate) {
        // The day's own list becomes dataList, so later live updates for today write into the
        // items being shown.
        dataList = item.dataList
        Log.i("FIT-DATA",item.dataList[0].data + "  ,  "+item.day)
        getOrSaveLocalKcall(item.day,item.dataList[0])?.let {
            item.dataList[0].data = it
        }
        todayTrainings.value = item.trainingList
        dataListUpdate.value = dataList
        // The third argument carries the previous ring step count.
        ringStepUpdate.value = UserActivityBigRing(item.step, item.day, ringStepUpdate.value?.steps ?: 0)
    }

    fun sendActivityData() {
        App.userActivityService.addData(onReceiveFitData)
    }

    fun googleAccountHasPermissions() = App.googleFitManager.googleAccountHasPermissions()

    fun createTodayDataChangeListener() {
        // Requires a signed-in Google account and no running poll, so repeated calls do not stack
        // polls.
        if (GoogleSignIn.getLastSignedInAccount(App.context) != null && todaySubject == null) {
            App.googleFitManager.subscribe()
            App.googleFitManager.readDayHistoryData(dataListUpdateSubject, ringUpdateSubject)
            // Re-reads today's fit data every 15 seconds
            todaySubject = Subject.interval(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread each tick; errors are dropped.
                    App.googleFitManager.readDayHistoryData(dataListUpdateSubject, ringUpdateSubject)
                }, {})
        }
    }

    /**
     * Returns null when the text is not an integer; otherwise it returns the prefs result for this
     * day as text, which can also be null.
     */
    private fun getOrSaveLocalKcall(time: Int,data:UserActivityData): String? {
        data.data.toIntOrNull()?.let{
           return App.prefs.saveLocalKcall(time,it)?.toString()
        }
        return null
    }

    fun onPause() {
        // Resetting to null lets createTodayDataChangeListener start polling again on the next
        // call.
        todaySubject?.dispose()
        todaySubject = null
        App.googleFitManager.clearAllForDay()
    }

    override fun onCleared() {
        // Same teardown as onPause, done before the base class clears.
        todaySubject?.dispose()
        todaySubject = null
        App.googleFitManager.clearAllForDay()
        super.onCleared()
    }

    fun refreshTodayIfNeeded() {
        App.googleFitManager.refreshTodayIfNeeded()
    }
}
