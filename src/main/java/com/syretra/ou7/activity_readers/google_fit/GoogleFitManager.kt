/*
 * Wraps Google Fit access for the app. It holds one set of read and write permissions, the account
 * matched to them, and reader objects for history, training, week and day data that are built on
 * first use. Each read or write passes the stored account, which may be null, to a reader or to a
 * saver made for that call. Setting a reader field to null resets it, because the getter builds a
 * new one on the next access.
 */
package com.syretra.ou7.activity_readers.google_fit

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.models.activity.UserActivityDataIndex
import com.syretra.ou7.models.activity.UserActivityRing
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

class GoogleFitManager {

    /**
     * Each reader field has a getter that builds a new instance when the backing field is null.
     * Reads through the property therefore get an instance, and assigning null throws away the
     * current reader and its state.
     */
    var dataSetReaderHistory: GoogleFitDataSetReaderHistory? = null
        get() {
            if (field == null)
                field = GoogleFitDataSetReaderHistory()
            return field
        }
    var dataSetReaderTraining: GoogleFitDataSetReaderTraining? = null
        get() {
            if (field == null)
                field = GoogleFitDataSetReaderTraining()
            return field
        }

    private var dataSetReaderWeek: GoogleFitDataSetReaderWeek? = null
        get() {
            if (field == null)
                field = GoogleFitDataSetReaderWeek()
            return field
        }

    private var dataSetReaderDay: GoogleFitDataSetReaderDay? = null
        get() {
            if (field == null)
                field = GoogleFitDataSetReaderDay()
            return field
        }

    /**
     * Sets read and write access for the listed types. The same object is used to look up the
     * account and to check and request permissions, so a type added here must also be granted
     * before googleAccountHasPermissions reports true.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_SPEED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_SPEED_SUMMARY, FitnessOptions.ACCESS_READ)

            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_SPEED, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.AGGREGATE_SPEED_SUMMARY, FitnessOptions.ACCESS_WRITE)
            .build()

    /**
     * Fetched once when the manager is built. clearGoogleAccount empties it and setGoogleAccaunt
     * fetches it again, and each reader call receives whatever value it holds at that moment.
     */
    private var googleAccount: GoogleSignInAccount? =
            GoogleSignIn.getAccountForExtension(App.context, fitnessOptions)

    /**
     * When no account is stored, it checks a freshly fetched one but does not save it into
     * googleAccount.
     */
    fun googleAccountHasPermissions() =
            if (googleAccount == null) {
                val acc = GoogleSignIn.getAccountForExtension(App.context, fitnessOptions)
                GoogleSignIn.hasPermissions(acc, fitnessOptions)
            } else
                GoogleSignIn.hasPermissions(googleAccount, fitnessOptions)

    /**
     * Starts the permission flow under C.REQUEST_OAUTH_REQUEST_CODE, and the result returns to the
     * given activity. As with the check above, a fresh account is used when none is stored, but it
     * is not kept.
     */
    fun requestGoogleAccount(activity: BaseActivity) {
        if (googleAccount == null) {
            val account = GoogleSignIn.getAccountForExtension(App.context, fitnessOptions)
            GoogleSignIn.requestPermissions(
                    activity, C.REQUEST_OAUTH_REQUEST_CODE, account, fitnessOptions)
        } else
            GoogleSignIn.requestPermissions(
                    activity, C.REQUEST_OAUTH_REQUEST_CODE, googleAccount, fitnessOptions)
    }

    /**
     * The ?. only satisfies the nullable property type, because the getter rebuilds a missing
     * reader.
     */
    fun readTrainingHistoryData(startTime: Long,
                                endTime: Long,
                                create: ReplaySubject<ActivityByPeriod>): Observable<ActivityByPeriod>? {
        return dataSetReaderTraining?.readHistoryData(googleAccount, startTime, endTime, create)
    }

    fun readTrainingHistoryData(startTime: Long,
                                endTime: Long,
                                fillTodayDate: (ActivityByPeriod) -> Unit) {
        dataSetReaderTraining?.readHistoryData(googleAccount, startTime, endTime, fillTodayDate)
    }

    fun readWeekHistoryData(ringListUpdateSubject: Subject<List<UserActivityRing>>) {
        dataSetReaderWeek?.readHistoryData(googleAccount, ringListUpdateSubject)
    }

    fun readDayHistoryData(dataListUpdate: Subject<UserActivityDataIndex>,
                           ringUpdateSubject: Subject<Int>) {
        dataSetReaderDay?.readHistoryData(googleAccount, dataListUpdate, ringUpdateSubject)
    }

    /**
     * Both parameters are ignored. It only drops the day reader, so the next readDayHistoryData
     * starts from a new instance.
     */
    fun stopReadDayHistoryData(dataListUpdate: Subject<UserActivityDataIndex>,
                               ringUpdateSubject: Subject<Int>) {
        dataSetReaderDay = null
    }

    /**
     * Builds a request with 10-minute buckets. When endTime is not after startTime the request is
     * null, and neither the reader nor dayActivityUpdate is called.
     */
    fun readGoogleFitHistory(startTime: Long, endTime: Long,
                             dayActivityUpdate: (List<ActivityByPeriod>) -> Unit) {
        queryForciblyData(startTime, endTime)?.let {
            dataSetReaderHistory?.readHistoryData(googleAccount, it, dayActivityUpdate)
        }
    }

    /**
     * Works like the method above but uses 1-hour buckets, so a full day gives 24, and calls the
     * reader's widget method.
     */
    fun readGoogleFitWidget(startTime: Long, endTime: Long,
                            dayActivityUpdate: (List<ActivityByPeriod>) -> Unit) {
        queryWidgetData(startTime, endTime)?.let {
            dataSetReaderHistory?.readWidgetHistoryData(googleAccount, it, dayActivityUpdate)
        }
    }

    fun refreshTodayIfNeeded() {
        dataSetReaderWeek?.refreshTodayIfNeeded(googleAccount)
    }

    /**
     * Does nothing while no account is stored. Otherwise a new GoogleFitSubscriber is made for
     * each call.
     */
    fun subscribe() {
        googleAccount?.let {
            GoogleFitSubscriber().subscribe(it)
        }
    }

    /**
     * Resets the day and week readers together, so any state they hold is lost and rebuilt on next
     * use.
     */
    fun clearAllForDay() {
        dataSetReaderDay = null
        dataSetReaderWeek = null
    }

    fun clearGoogleAccount() {
        googleAccount = null
    }

    /**
     * Makes a new saver for each call and passes the stored account through as it is, even when
     * null.
     */
    fun insertFitnessActivity(it: HistoryCustomTrainingItem) {
        GoogleFitTrainingSaver().insertFitnessActivity(googleAccount, it)
    }

    fun insertFitnessActivity(it: TrainingItem) {
        GoogleFitTrainingSaver().insertFitnessActivity(googleAccount, it)
    }

    fun setGoogleAccaunt() {
        googleAccount = GoogleSignIn.getAccountForExtension(App.context, fitnessOptions)
    }
}
