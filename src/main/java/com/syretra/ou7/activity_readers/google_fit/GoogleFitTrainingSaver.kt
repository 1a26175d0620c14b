/*
 * Writes a finished workout into Google Fit as a session. Each of the two overloads builds one
 * activity-segment point and one calories-expended point over the same interval, wraps each in a
 * raw data source owned by this app's package, groups both under a Session, and submits them
 * through the Sessions client. Model times are in seconds and are multiplied by 1000 to give
 * milliseconds. The insert runs asynchronously, and its outcome is only logged.
 */
package com.syretra.ou7.activity_readers.google_fit

import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomTrainingType
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.network.service.GoogleFitNetworkService
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * Holds no per-call state, so each insert call is independent and can be made in any order.
 */
class GoogleFitTrainingSaver {
    /**
     * Resolved from the app-wide network component when the saver is constructed.
     */
    val service: GoogleFitNetworkService = App.networkComponent.googleFitNetworkService()


    /**
     *  Saves the activity in the past to Google Fit
     *  Inserts ACTIVITY_SEGMENT data type source
     *  Inserts calories expended
     *  Creates Session with label and name
     *
     */


    fun insertFitnessActivity(
        googleAccount: GoogleSignInAccount?,
        bean: TrainingItem
    ){
        // Duration in seconds. A null value counts as 0, which collapses the segment to a
        // zero-length interval ending at endTime.
        val timeInSec = bean.timeToInt ?: 0

        // Start time in seconds, derived from the end time and the duration
        val startTimeInSec = if (bean.endTime != null) bean.endTime!! - timeInSec else null

        // A category type of 2 maps to aerobics, and 3 or 4 map to yoga. Any other type, including
        // a null category, falls back to crossfit. The same string feeds both the data point and
        // the session.
        val activityType = when(bean.category?.type){
            2 -> "aerobics"
            3,4 -> "yoga"
            else -> "crossfit"
        }

        val activityDataSource = DataSource.Builder()
            .setAppPackageName(App.context.packageName)
            .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
            .setType(DataSource.TYPE_RAW)
            .build()

        // Example: endTime 5000 and timeToInt 1200 give start 3800, so the interval runs from
        // 3_800_000 to 5_000_000 ms. If endTime is null, both ends fall back to 0.
        val activityPoint = DataPoint
            .builder(activityDataSource)
            .setActivityField(
                Field.FIELD_ACTIVITY,
                activityType
            )
            .setTimeInterval((startTimeInSec ?: 0) * 1000, (bean.endTime ?: 0) * 1000, MILLISECONDS)
            .build()

        val activityDataSet = DataSet.builder(activityDataSource)
            .addAll(
                listOf(
                    activityPoint
                )
            ).build()



        val calCountDataSource = DataSource.Builder()
            .setAppPackageName(App.context.packageName)
            .setDataType(DataType.TYPE_CALORIES_EXPENDED)
            .setType(DataSource.TYPE_RAW)
            .build()

        // Stored activity calories plus the user's per-minute rate times the duration in minutes.
        // Example: 300 + 2 * 1200 / 60 = 340. The multiplication happens before the division by
        // 60.
        val kcal: Float = (bean.activityToInt?.toFloat() ?: 0f) + App.prefs.userBPMPerMinute * timeInSec / 60

        val calorieCountPoint = DataPoint
            .builder(calCountDataSource)
            .setField(Field.FIELD_CALORIES, kcal)
            .setTimeInterval((startTimeInSec ?: 0) * 1000, (bean.endTime ?: 0)* 1000, MILLISECONDS)
            .build()


        val calorieCountDataSet = DataSet.builder(calCountDataSource)
            .add(calorieCountPoint)
            .build()



        // Create a session with metadata about the activity.
        val session = Session.Builder()
            // Set the name of the session so that it's identifiable by the
            // user in the fitness data store.
            .setName(bean.name)
            .setDescription(bean.description)
            // A session has a unique identifier that can be used to group
            // fitness-related data points together.
            .setIdentifier("${bean.id}-activity segments")
            .setActivity(activityType)
            .setStartTime((startTimeInSec ?: 0) * 1000, MILLISECONDS)
            .setEndTime( (bean.endTime ?: 0) * 1000, MILLISECONDS)
            .build()

        // Both data sets use exactly the session's start and end, so their points fall inside the
        // session's time range.
        val insertRequest = SessionInsertRequest.Builder()
            .setSession(session)
            .addDataSet(activityDataSet)
            .addDataSet(calorieCountDataSet)
            .build()

        // Invoke the Sessions API to insert the session.
        Fitness.getSessionsClient(App.context, googleAccount)
            .insertSession(insertRequest)
            .addOnSuccessListener {
                // The caller gets no callback or return value, and this method returns before the
                // insert completes.
                Log.i("TAG", "Session insert was successful!")
            }
            .addOnFailureListener { e ->
                Log.i("TAG", "There was a problem inserting the session: " + e.localizedMessage)
            }
    }

    /**
     * Overload for tracked custom trainings. The start time comes straight from the model instead
     * of being derived from a duration.
     */
    fun insertFitnessActivity(
        googleAccount: GoogleSignInAccount?,
        bean: HistoryCustomTrainingItem
    ){
        // Used as an expression with no else branch, so this `when` must cover every
        // CustomTrainingType. Adding an enum value will not compile until it is mapped here.
        val activityType = when(bean.getTypeEnum()){
            CustomTrainingType.RUN , CustomTrainingType.RUN_TRACK  -> "running"
            CustomTrainingType.WALK, CustomTrainingType.WALK_TRACK -> "walking"
            CustomTrainingType.BICYCLE -> "biking"
        }

        val activityDataSource = DataSource.Builder()
            .setAppPackageName(App.context.packageName)
            .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
            .setType(DataSource.TYPE_RAW)
            .build()

        val activityPoint = DataPoint
            .builder(activityDataSource)
            .setActivityField(
                Field.FIELD_ACTIVITY,
                activityType
            )
            .setTimeInterval((bean.startTime ?: 0) * 1000, (bean.endTime ?: 0) * 1000, MILLISECONDS)
            .build()

        val activityDataSet = DataSet.builder(activityDataSource)
            .addAll(
                listOf(
                    activityPoint
                )
            ).build()



        val calCountDataSource = DataSource.Builder()
            .setAppPackageName(App.context.packageName)
            .setDataType(DataType.TYPE_CALORIES_EXPENDED)
            .setType(DataSource.TYPE_RAW)
            .build()

        // Duration is endTime minus startTime, with nulls treated as 0. Example: start 1000 and
        // end 2800 give 1800 s, or 30 minutes.
        val timeInSec : Long = (bean.endTime ?: 0L) - (bean.startTime ?: 0L)

        // Same formula as the other overload, but the base calories come from getKcal() instead of
        // a stored activity count.
        val kcal: Float = bean.getKcal() + App.prefs.userBPMPerMinute * timeInSec / 60
        val calorieCountPoint = DataPoint
            .builder(calCountDataSource)
            .setField(Field.FIELD_CALORIES, kcal)
            .setTimeInterval((bean.startTime ?: 0) * 1000, (bean.endTime ?: 0)* 1000, MILLISECONDS)
            .build()


        val calorieCountDataSet = DataSet.builder(calCountDataSource)
            .add(calorieCountPoint)
            .build()



        // The identifier combines the exercise name and step, so two saves with the same name and
        // step produce the same identifier.
        val session = Session.Builder()
            .setName(bean.getExName())
            .setDescription(bean.getTargetByTracking(App.context))
            .setIdentifier("${bean.getExName()}${bean.getStep()}-activity segments")
            .setActivity(activityType)
            .setStartTime((bean.startTime ?: 0) * 1000, MILLISECONDS)
            .setEndTime( (bean.endTime ?: 0) * 1000, MILLISECONDS)
            .build()


        val insertRequest = SessionInsertRequest.Builder()
            .setSession(session)
            .addDataSet(activityDataSet)
            .addDataSet(calorieCountDataSet)
            .build()

        // Same fire-and-forget handling as above: success and failure are only logged.
        Fitness.getSessionsClient(App.context, googleAccount)
            .insertSession(insertRequest)
            .addOnSuccessListener {
                Log.i("TAG", "Session insert was successful!")
            }
            .addOnFailureListener { e ->
                Log.i("TAG", "There was a problem inserting the session: " + e.localizedMessage)
            }

    }

}
