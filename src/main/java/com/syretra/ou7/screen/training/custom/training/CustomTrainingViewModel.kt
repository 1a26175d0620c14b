/*
 * Runs one live custom training session: it registers the training with the repository, then keeps
 * two repeating streams, a one-second timer that derives elapsed time net of pauses and a poll
 * that reads activity history through App.googleFitManager and merges it with restored data and
 * averaged Polar heart rate. Both streams post UI events and feed a seek value that, once it
 * reaches the item's target, fires completion a single time with a sound and, in background, a
 * notification. Pause and play record PausePeriods and move the history reading window; play also
 * snapshots accumulated data into restoredCustomTrainingData and clears the live data. Completion
 * needs a held press, then disposes the streams, fetches weather for the last known position,
 * fills the item and either saves it or clears the restored record. startTraining or
 * startTrainingFromRestore sets startTime and the window start before
 * createTrainingDataChangeListener starts the streams.
 */
package com.syretra.ou7.screen.training.custom.training

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.activity_readers.polar.PolarConnectionListener
import com.syretra.ou7.activity_readers.polar.PolarDataListener
import com.syretra.ou7.activity_readers.polar.PolarManager
import com.syretra.ou7.base.App
import com.syretra.ou7.models.LocationEvent
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.models.training.CustomTrainingWeather
import com.syretra.ou7.models.training.HistoryCustomTrainingData
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.PausePeriod
import com.syretra.ou7.models.training.PolarDevice
import com.syretra.ou7.models.training.UserLocation
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.NotificationBuilder
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomTrainingViewModel : BasePlayerViewModel() {
    var customTrainingItem: HistoryCustomTrainingItem? = null
    /**
     * Heart rate samples gathered from the Polar listener between polls; each merge averages them
     * and then clears the list.
     */
    private val hearRate by lazy { mutableListOf<Int>() }
    private val repository = App.networkComponent.customTrainingRepository()
    private val repositoryWeather = App.networkComponent.weatherRepository()
    /**
     * Copy of customTrainingData taken just before each poll merge; getData falls back to it when
     * the live time reads zero.
     */
    private val _cachedTrainingData = MutableLiveData<HistoryCustomTrainingData>()
    private val loggerManager by lazy { CustomTrainingLoggerManager() }
    /**
     * Training start in epoch seconds, set by startTraining and startTrainingFromRestore and read
     * by the timer.
     */
    private var startTime = 0L
    /**
     * Each stream handle is null while not running, which createTrainingDataChangeListener checks
     * and clearSubjects restores.
     */
    private var todaySubject: Disposable? = null
    private var progressDisposable: Disposable? = null
    private var timeSubject: Disposable? = null
    private var logSubject: Disposable? = null
    /**
     * One entry per pause; end stays null while the pause is open, so the timer counts an open
     * pause up to the current moment.
     */
    private val pausePeriods by lazy { mutableListOf<PausePeriod>() }
    private var periodInSec = 10
    /**
     * History reading window in milliseconds; a null end means reading up to now.
     */
    private var googleFitReadingStartTame: Long? = null
    private var googleFitReadingEndTime: Long? = null
    /**
     * Set once the target is reached so onTargetCompleted runs only once per session.
     */
    private var continueTraining = false
    var onCompleteButtonProgress = SingleLiveEvent<Int?>()
    var trainingPaused = false
    var displayTraining = SingleLiveEvent<Boolean>()
    var onCompleteProgress = SingleLiveEvent<Boolean>()
    var onSaveSuccessProgress = SingleLiveEvent<Boolean>()
    var tapTikActivator = SingleLiveEvent<Boolean>()
    var onSaveSuccess = SingleLiveEvent<Boolean>()
    var onStopClick = SingleLiveEvent<Boolean>()
    var onCompleted = MutableLiveData<Boolean>()
    var updateTrainingTime = SingleLiveEvent<Boolean>()
    var updateTrainingData = SingleLiveEvent<Boolean>()
    var updateHeartRateData = SingleLiveEvent<Boolean>()
    var updateLocationData = SingleLiveEvent<LatLng>()
    var updateSeekBar = SingleLiveEvent<Int>()
    var userLocations: List<LatLng> = mutableListOf()
    var userRestoredLocations: List<LatLng> = mutableListOf()
    var customTrainingData = HistoryCustomTrainingData()
    var restoredCustomTrainingData: HistoryCustomTrainingData? = null
    /**
     * True after trainingPlay moved live data into restoredCustomTrainingData and cleared it,
     * until the next merge refills the live data; readers then use the restored copy instead.
     */
    private var customTrainingDataCleared: Boolean = false
    private var mp: MediaPlayer? = null

    init {
        // Injection must run before the listener assignments below, which use polarManager.
        App.polarComponent?.inject(this)
        polarManager.connectionListener = object :
            PolarConnectionListener {
            override fun onDeviceDisconnected(devise: PolarDevice) {
                // Reconnects to the item's extra device on every disconnect; nothing happens when
                // there is no item or device id.
                customTrainingItem?.extraDeviceId?.let { polarManager.connect(it) }
            }

            override fun onDeviceConnected(devise: PolarDevice) {
            }
        }
        polarManager.dataListener = object: PolarDataListener{
            override fun onHeartRangeChange(rate: Int) {
              // Each reading is kept for the next average, stored as the latest value and compared
              // to the running maximum, where a null maximum counts as 0, so a first reading of 72
              // becomes the maximum.
              hearRate.add(rate)
                customTrainingData.hearRate = rate
                if(rate > (customTrainingData.maxHearRate ?: 0)){
                    customTrainingData.maxHearRate = rate
                }
                updateHeartRateData.postValue(true)
            }
        }
        // Registration lets onLocationEvent receive location events; onCleared unregisters.
        EventBus.getDefault().register(this)
    }

    @Inject
    lateinit var polarManager : PolarManager

    /**
     * Connects the item's extra device or, without one, tears the Polar manager down; streams
     * start only if their handle is null, so repeated calls such as from trainingPlay do not
     * duplicate them.
     */
    fun createTrainingDataChangeListener() {
        customTrainingItem?.extraDeviceId?.let {
            polarManager.connect(it) }
        ?: run {
            polarManager.onDestroy()
        }
        if (todaySubject == null) initTodaySubject()
        if (timeSubject == null) initTimeSubject()
    }

    private fun initTimeSubject() {
        timeSubject = Subject.interval(
            0, 1, TimeUnit.SECONDS
        )
            .delaySubscription(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.computation())
            .map {
                // Elapsed seconds are now minus 4 minus startTime plus restoredTime minus paused
                // seconds, e.g. start 1000, now 1100, restored 60 and a closed 20-second pause
                // give 1100-4-1000+60-20 = 136.
                var diff = ((Date().time / 1000).toInt() - 4) - startTime + customTrainingData.restoredTime
                val paused = pausePeriods.sumBy {
                    (((it.end ?: Date().time) - it.start) / 1000).toInt()
                }
                diff -= paused
                // Negative results are stored as 0, while the emitted value stays unclamped; the
                // subscriber reads only the stored time.
                customTrainingData.time = if (diff > 0) {
                    diff.toInt()
                } else {
                    0
                }
                diff.toInt()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateTrainingTime.postValue(true)
                // With TIME tracking the elapsed seconds are themselves the progress value checked
                // against the target.
                if (customTrainingData.tracking == CustomTrainingTracking.TIME) {
                    updateUiIfNeeded(customTrainingData.time)
                }
            }, {})
    }

    private fun initTodaySubject() {
        // Ticks every periodInSec seconds on the io scheduler, starting after one full period.
        todaySubject = Subject.interval(
            periodInSec.toLong(), TimeUnit.SECONDS
        ).subscribeOn(Schedulers.io())
            .map {
                Log.v("todaySubject", it.toString())
                // Every 30th tick, skipping tick 0, writes a log unless paused; at the default
                // 10-second period that is once per 300 seconds.
                if (trainingPaused.not() && it%30L == 0L && it != 0L) sendLog()
                it
            }
            .flatMap {
                // While paused the window end stays frozen at the pause moment, otherwise it is
                // the current time.
                var googleFitReadingEndTame: Long? = googleFitReadingEndTime
                if (googleFitReadingEndTame == null) {
                    val rightNow = Calendar.getInstance(
                        TimeZone.getTimeZone("GMT+5"),
                        Locale(getLanguageCode(), getLanguageCodeAllCaps()))
                    googleFitReadingEndTame = rightNow.timeInMillis
                }
                // Each tick issues a fresh history read; when the manager returns null the read
                // becomes empty and that tick produces no merge.
                readData(googleFitReadingStartTame, googleFitReadingEndTame, ReplaySubject.create())
                    .subscribeOn(Schedulers.io())
            }.map {
                // The snapshot is taken before fillDataFrom overwrites the live values.
                _cachedTrainingData.postValue(customTrainingData.copy())
                customTrainingData.fillDataFrom(
                    it, restoredCustomTrainingData,
                    customTrainingItem?.getTypeEnum(), hearRate.average().toFloat()
                )
                // The live data now holds a merge again, so readers stop using the restored
                // snapshot and the heart samples start over.
                customTrainingDataCleared = false
                hearRate.clear()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateTrainingData.postValue(true)
                // Tracking other than TIME measures progress by the merged main value instead of
                // elapsed time.
                if (customTrainingData.tracking != CustomTrainingTracking.TIME) {
                    updateUiIfNeeded(customTrainingData.getMainValueForProgress())
                }
            }, {})
    }

    fun trainingPause() {
        // Opens a pause that the timer subtracts until trainingPlay sets its end; the streams keep
        // running meanwhile.
        pausePeriods.add(PausePeriod(Date().time))
        customTrainingItem?.apply {
            // A null stop count is treated as 0 before incrementing.
            stopCount = (stopCount ?: 0) + 1
        }
        val rightNow = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps())
        )
        // Freezes the reading window end so polls during the pause read only up to this moment.
        googleFitReadingEndTime = rightNow.timeInMillis
    }

    fun trainingPlay(){
        // Closes the open pause; with no recorded pause nothing is closed.
        pausePeriods.lastOrNull()?.end = Date().time
        onStopClick.value = false
        createTrainingDataChangeListener()
        // Snapshotting must happen before the window moves, because later reads cover only time
        // after resuming and are merged onto this snapshot.
        saveTrainingPeriodData()
        val rightNow = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps())
        )
        // The new window starts now and has no fixed end.
        googleFitReadingStartTame = rightNow.timeInMillis
        googleFitReadingEndTime = null

    }

    private fun saveTrainingPeriodData() {
        // Only a live merge made since the last clear replaces the snapshot, so two resumes
        // without a poll between them keep the earlier snapshot.
        if (customTrainingDataCleared.not()) {
            restoredCustomTrainingData =
                HistoryCustomTrainingData(customTrainingData.tracking).apply {
                    setDetails(customTrainingData.copy())
                }
            // The snapshot's time is zeroed; total time always comes from customTrainingData.time,
            // which the timer derives.
            restoredCustomTrainingData?.time = 0
        }
        customTrainingData.clearData()
        customTrainingDataCleared = true
    }

    /**
     * Callback form used by onResume; the result arrives in onNewTrainingData.
     */
    private fun readData(googleFitReadingEndTame: Long) {
        App.googleFitManager.readTrainingHistoryData(
            googleFitReadingStartTame!!, googleFitReadingEndTame, ::onNewTrainingData
        )
    }

    /**
     * Applies the same merge as the poll stream but without caching a snapshot first.
     */
    private fun onNewTrainingData(data: ActivityByPeriod) {
        customTrainingData.fillDataFrom(
            data, restoredCustomTrainingData,
            customTrainingItem?.getTypeEnum(), hearRate.average().toFloat()
        )
        customTrainingDataCleared = false
        hearRate.clear()
        updateTrainingData.postValue(true)
        if (customTrainingData.tracking != CustomTrainingTracking.TIME) {
            updateUiIfNeeded(customTrainingData.getMainValueForProgress())
        }
    }

    private fun readData(
        googleFitReadingStartTame: Long?,
        googleFitReadingEndTame: Long,
        create: ReplaySubject<ActivityByPeriod>
    ): Observable<ActivityByPeriod> {
        // Observable form for the poll; a null result from the manager becomes an empty stream.
        return App.googleFitManager.readTrainingHistoryData(
            googleFitReadingStartTame!!, googleFitReadingEndTame, create
        ) ?: Observable.empty()
    }

    private fun updateUiIfNeeded(seekValue: Int) {
        // The seek bar is updated on every call, whether or not the target is already done.
        updateSeekBar.postValue(seekValue)
        if (continueTraining.not()) {
            // A null target counts as 0; tracking WITHOUT_PURPOSE never completes.
            if (seekValue >= (customTrainingItem?.getTargetForProgress() ?: 0)) {
                if (customTrainingItem?.getTrackingEnum() != CustomTrainingTracking.WITHOUT_PURPOSE) {
                    onTargetCompleted()
                }
            }
        }
    }

    private fun onTargetCompleted() {
        // Completion flags, sound and haptic trigger; continueTraining blocks any repeat.
        tapTikActivator.value = true
        onCompleted.postValue(true)
        continueTraining = true
        playSound()
        tapTikActivator.value = true
        // When the app is in background, the completion is flagged on the process observer and
        // announced by notification.
        if (App.processObserver.inBackground){
            App.processObserver.targetCompleted = true
            buildTargetCompletedNotification(App.context)
        }
    }

    private fun playSound() {
        try {
            // A new player is created per completion; onCleared releases the last one and failures
            // are only printed.
            mp = MediaPlayer.create(App.context, R.raw.squeak)
            mp?.start()
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    private fun buildTargetCompletedNotification(context: Context) {
        // EMPTY and null languages fall back to the RU strings, for title and body alike.
        val title = when (App.prefs.language) {
            Language.UZ -> context.getString(R.string.congratulations_in_push_uz)
            Language.EN -> context.getString(R.string.congratulations_in_push_eng)
            Language.RU -> context.getString(R.string.congratulations_in_push_ru)
            Language.EMPTY -> context.getString(R.string.congratulations_in_push_ru)
            null -> context.getString(R.string.congratulations_in_push_ru)
        }

        val body = when (App.prefs.language) {
            Language.UZ -> context.getString(R.string.target_done_in_push_uz)
            Language.EN -> context.getString(R.string.target_done_in_push_eng)
            Language.RU -> context.getString(R.string.target_done_in_push_ru)
            Language.EMPTY -> context.getString(R.string.target_done_in_push_ru)
            null -> context.getString(R.string.target_done_in_push_ru)
        }
        val intent =
            context.packageManager.getLaunchIntentForPackage("com.syretra.ou7")
        // The package is cleared from the launch intent, and it opens as a new task that resets an
        // existing one if needed.
        intent?.`package` = null
        intent?.flags =
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
        // Request code 0 with FLAG_UPDATE_CURRENT means later notifications reuse and update the
        // same pending intent.
        val pendingIntent =
            PendingIntent.getActivities(context, 0, arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder =
            NotificationBuilder()
        notificationBuilder.buildNotification(
            title, body, pendingIntent
        )
    }

    private fun saveCustomTraining(lat: Double, lon: Double) {
        tapTikActivator.value = true
        // Weather is fetched before anything is saved; on failure nothing is saved and the error
        // goes to onErrorWithInternetCheck.
        repositoryWeather.getWeather(
            lat, lon, {
                onCompleteProgress.value = true
                customTrainingItem?.weather = it
                fillCustomTrainingItem()
                // A visible save button leads to a successful save; otherwise the restored record
                // is cleared, which is skipped when the item has no id yet.
                if (customTrainingItem?.saveButtonVisible() == true){
                    clearSubjects()
                    saveCustomTraining(true)
                } else {
                    customTrainingItem?.id?.let { id -> clearRestoredCustomTraining(id,it) }
                }
            },
            ::onErrorWithInternetCheck
        )
    }

    private fun fillCustomTrainingItem() {
        // Uses the restored snapshot while live data is cleared, otherwise live data, and in both
        // cases takes time from the live timer and heart rate from the Polar averages.
        val trainingData: HistoryCustomTrainingData = if (customTrainingDataCleared) {
            restoredCustomTrainingData!!.copy()
        } else {
            customTrainingData.copy()
        }.apply {
            time = customTrainingData.time
            val data  = polarManager.averageHearRate()
            setHearRateFrom(data)
        }
        customTrainingItem?.result =
            trainingData.getMainValue()
        val rightNow = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps())
        )
        // The item's end time is stored in seconds, matching startTime.
        customTrainingItem?.endTime = rightNow.timeInMillis / 1000
        customTrainingItem?.details = trainingData.getAllDetails(customTrainingItem?.getTypeEnum())
    }

    private fun saveCustomTraining(isSuccess: Boolean) {
        // The item is sent to Google Fit first, then saved to the repository; a save failure
        // resets onCompleteProgress.
        customTrainingItem?.success = isSuccess
        customTrainingItem?.let {
            App.googleFitManager.insertFitnessActivity(it)
            repository.saveCustomTraining(
                it, {
                    onCustomTrainingFinished()
                }, { error ->
                    onErrorWithInternetCheck(error)
                    onCompleteProgress.value = false
                })
        }
    }

    private fun onCustomTrainingFinished() {
        onSaveSuccessProgress.value = true
        // Disconnects the extra device if any, drops App.polarComponent and clears stored training
        // data in preferences before signalling success.
        disconnectFromPolarIfNeeded(customTrainingItem?.extraDeviceId)
        App.prefs.clearCustomTrainingData()
        onSaveSuccess.value = true
    }

    private fun disconnectFromPolarIfNeeded(extraDeviceId: String?) {
        extraDeviceId?.let { polarManager.disconnect(it) }
        App.polarComponent = null
    }

    private fun startCustomTraining() {
        customTrainingItem?.let {
            // The repository supplies the id through this callback; until then logs carry a null
            // id.
            repository.startCustomTraining(it) {
                    id -> it.id = id
            }
        }
    }

    fun startTrainingFromRestore(training: HistoryCustomTrainingItem) {
        // restoredTime carries earlier elapsed seconds into the timer's sum.
        customTrainingData.restoredTime = training.getTime()
        startTime = Date().time/ 1000
        customTrainingItem = training
        training.tracking?.let {
            customTrainingData.setTracking(it)
        }
        // Restored details fill both the live data and a separate snapshot, so later merges build
        // on them.
        training.details?.let { details ->
            customTrainingData.setDetails(details)
            restoredCustomTrainingData = HistoryCustomTrainingData(customTrainingData.tracking).apply {
                setDetails(details)
            }
        }
        // Platform value 3 sets the Polar flag on the data.
        customTrainingData.setIsPolar(training.platform == 3)
        // The window starts now, so history before the restore is not read again.
        googleFitReadingStartTame = Date().time
        // Restored route points are kept apart so new fixes are appended after them; each stored
        // pair is latitude then longitude.
        userRestoredLocations = training.locations?.map {
            LatLng(it[0], it[1])
        }?.toMutableList() ?: mutableListOf()
        customTrainingItem?.locations = training.locations
        setProgress(false)
    }

    fun startTraining(training: HistoryCustomTrainingItem) {
        startTime = Date().time/ 1000
        customTrainingItem = training
        training.tracking?.let {
            customTrainingData.setTracking(it)
        }
        customTrainingData.setIsPolar(training.platform == 3)
        // The item's start time is in seconds, hence the multiplication to milliseconds.
        googleFitReadingStartTame = customTrainingItem?.startTime?.times(1000)
        startCustomTraining()

    }

    fun onLocationChange(list: List<UserLocation>) {
        // Keeps fixes at or after training start, where a null start counts as 0 and keeps all,
        // sorted by time.
        val filteredList = list.filter {
            (it.time) >= (customTrainingItem?.startTime
                ?: 0) * 1000
        }.sortedBy {
            it.time
        }
        loggerManager.addLocationToTrainingLog(filteredList)

        // The route is replaced only when more new fixes arrive than are currently held beyond
        // restored ones, e.g. 5 restored in 12 held means a list of 8 or more replaces it; the
        // item's locations then hold only the new fixes.
        if (filteredList.size > userLocations.size - userRestoredLocations.size) {
            customTrainingItem?.locations = filteredList.map {
                listOf(it.lat, it.lon)
            }.toMutableList()
            userLocations =
                (userRestoredLocations + filteredList.map { LatLng(it.lat, it.lon) }).toMutableList()
            // The posted coordinate only signals a route change; observers read userLocations.
            updateLocationData.postValue(LatLng(0.0, 0.0))
        }
        // Altitude gain and loss are measured against the first sufficiently accurate fix
        val filtered = filteredList.filter { (it.verticalAccuracyMeters ?: 20f) <= 5f }
        val initialAltitude: Float? =
            filtered.firstOrNull { (it.verticalAccuracyMeters ?: 0f) <= 10f }?.altitude?.toFloat()
        initialAltitude?.let {
            val maxLocation = filtered.maxBy {
                it.altitude
            }
            // Gain and loss are relative to the baseline, e.g. baseline 100, highest 130 and
            // lowest 90 give maxAltitude 30 and minAltitude 10.
            val maxAltitude = (maxLocation?.altitude ?: 0.0).toFloat() - initialAltitude
            customTrainingData.maxAltitude = maxAltitude
            val minLocation = filtered.minBy {
                it.altitude
            }
            val minAltitude = initialAltitude - (minLocation?.altitude ?: 0.0).toFloat()
            customTrainingData.minAltitude = minAltitude
        }
    }




    fun onCompleteClick(lat: Double?, lon: Double?) {
        onStopClick.value = true
        tapTikActivator.value = true
        if (progressDisposable == null) {
            // The first call starts a 10-millisecond ticker; ticks 0 to 400 publish press
            // progress, about four seconds in all.
            progressDisposable = Observable.interval(10L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe({
                   if (it <= 400L){
                       onCompleteButtonProgress.value = it.toInt()
                   } else {
                       onCompleteButtonProgress.value = null
                       clearSubjects()
                       // Saving uses the last route point, then the item's last cached location,
                       // then the given coordinates; with none of them nothing is saved.
                       val lastLocation = userLocations.lastOrNull()
                       val lastCachedLocation = customTrainingItem?.locations?.lastOrNull()
                       when {
                           lastLocation != null -> saveCustomTraining(lastLocation.latitude, lastLocation.longitude)
                           lastCachedLocation != null -> saveCustomTraining(lastCachedLocation.first(), lastCachedLocation.last())
                           lat != null && lon!= null -> saveCustomTraining(lat, lon)
                       }
                       progressDisposable?.dispose()
                       progressDisposable = null
                   }
                }, {
                    Log.e("DSDWERDRW", "${it.localizedMessage}")
            })
        } else {
            // A call while the ticker runs cancels the hold.
            stopProgress()
        }
    }

    /**
     * Handles are nulled so createTrainingDataChangeListener can start fresh streams later.
     */
    private fun clearSubjects() {
        todaySubject?.dispose()
        todaySubject = null
        timeSubject?.dispose()
        timeSubject = null
        logSubject?.dispose()
        logSubject = null
    }

    fun stopProgress() {
        progressDisposable?.dispose()
        progressDisposable = null
        Log.e("CUSTOMTRRRRRRR", "stopProgress")
        // A null progress value tells the view the hold has ended.
        onCompleteButtonProgress.value = null
    }

    fun onPause() {
        polarManager.onPause()
    }
    fun onResume() {
        // Reads history up to the frozen pause end or, if not paused, up to now, then resumes the
        // Polar manager.
        var googleFitReadingEndTame: Long? = googleFitReadingEndTime
        if (googleFitReadingEndTame == null) {
            val rightNow = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(getLanguageCode(), getLanguageCodeAllCaps()))
            googleFitReadingEndTame = rightNow.timeInMillis
        }
        readData(googleFitReadingEndTame)
        polarManager.onResume()
    }

     private fun sendLog() {
         // Nothing is logged while the timer still reads 0.
         if (customTrainingData.time != 0) {
             Log.v("todaySubject", "send")
             // Uses the same data choice as fillCustomTrainingItem; it runs on the poll stream's
             // io thread.
             val trainingData: HistoryCustomTrainingData = if (customTrainingDataCleared) {
                 restoredCustomTrainingData!!.copy()
             } else {
                 customTrainingData.copy()
             }.apply {
                 time = customTrainingData.time
             }
             loggerManager.saveTrainingLogInIO(customTrainingItem?.id, trainingData, customTrainingItem?.getTypeEnum())
         }
     }

    fun onDestroy() {
        polarManager.onDestroy()
    }

     override fun onCleared() {
        // Unregisters first, then disposes every stream and releases the player; any exception
        // from these is swallowed.
        EventBus.getDefault().unregister(this)
        try {
            todaySubject?.dispose()
            timeSubject?.dispose()
            logSubject?.dispose()
            progressDisposable?.dispose()
            mp?.stop()
            mp?.reset()
            mp?.release()
        } catch (ex: Throwable) {

        }
        this.todaySubject = null
        this.timeSubject = null
        this.logSubject= null
        this.progressDisposable = null
        super.onCleared()
    }

    /**
     * After the repository clears the restored record, the session ends the same way as a
     * successful save.
     */
    private fun clearRestoredCustomTraining(id: Int, weather: CustomTrainingWeather) {
        repository.clearRestoredTraining(id, weather) {
            onCustomTrainingFinished()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onLocationEvent(event: LocationEvent) {
        // The full location list is read from preferences rather than from the event itself.
        App.prefs.userLocationsInCustomTraining?.let {
            onLocationChange(it)
        }
    }



     fun getData(): HistoryCustomTrainingData  {
        return if (_cachedTrainingData.value != null) {
            // When a cached snapshot has time but the live time is 0, that snapshot becomes the
            // restored data and a copy of it is returned; otherwise the restored copy is returned
            // while cleared and the live copy when not.
            if (_cachedTrainingData.value?.time != 0 && customTrainingData.time == 0 )
            {
                restoredCustomTrainingData =  _cachedTrainingData.value
                restoredCustomTrainingData!!.copy()

            } else{
                if (customTrainingDataCleared) {
                    restoredCustomTrainingData!!.copy()
                } else {
                    customTrainingData.copy()
                }
            }
        } else {
            if (customTrainingDataCleared) {
                restoredCustomTrainingData!!.copy()
            } else {
                customTrainingData.copy()
            }
        }

    }

}
