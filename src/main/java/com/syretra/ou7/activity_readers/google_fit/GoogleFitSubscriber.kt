/*
 * Pushes the user's stored height and weight into Google Fit history, starts Recording API
 * subscriptions for several fitness data types, and reads some daily totals back. subscribe is the
 * entry point: it inserts the two measurements built by saveUserHeight and saveUserWeight through
 * createDataForRequest, then subscribes. Finishing the calories subscription triggers
 * readCaloriesToday, and finishing the basal metabolic rate subscription triggers
 * readCaloriesBPMToday, which stores a per-minute rate in App.prefs. Every Fit call returns an
 * asynchronous Task, so inserts, subscriptions and reads may finish in any order.
 */
package com.syretra.ou7.activity_readers.google_fit

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.syretra.ou7.base.App
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class GoogleFitSubscriber{
    /**
     * Does nothing unless GoogleSignIn has a last signed-in account. Inserts and subscriptions use
     * that account, while googleAccount is only handed on to the two read methods.
     */
    fun subscribe(googleAccount: GoogleSignInAccount) {
        val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(App.context)
        if(lastSignedInAccount != null){
            val client = Fitness.getHistoryClient(App.context, lastSignedInAccount)
            // A missing user or setting falls back to 0, which the save methods then replace with
            // their default values.
            client.insertData(saveUserHeight(App.prefs.user?.settings?.height ?: 0))?.addOnSuccessListener {  }
            val clientW = Fitness.getHistoryClient(App.context, lastSignedInAccount)
            clientW.insertData(saveUserWeight(App.prefs.user?.settings?.weight?.toFloat() ?: 0.0f))?.addOnSuccessListener {  }

            // To create a subscription, invoke the Recording API. As soon as the subscription is
            // active, fitness data will start recording.
            Fitness.getRecordingClient(App.context, lastSignedInAccount)
                ?.subscribe(DataType.TYPE_STEP_COUNT_CADENCE)
                ?.addOnCompleteListener {
                }

            Fitness.getRecordingClient(App.context, lastSignedInAccount)
                ?.subscribe(DataType.TYPE_CALORIES_EXPENDED)
                ?.addOnCompleteListener {
                    // Completion listeners run on success and on failure, so this read is
                    // attempted whether or not the subscription succeeded.
                    readCaloriesToday(googleAccount)
                }

            Fitness.getRecordingClient(App.context, lastSignedInAccount)
                ?.subscribe(DataType.TYPE_BASAL_METABOLIC_RATE)
                ?.addOnCompleteListener {
                    readCaloriesBPMToday(googleAccount)
                }

            Fitness.getRecordingClient(App.context, lastSignedInAccount)
                ?.subscribe(DataType.TYPE_MOVE_MINUTES)
                ?.addOnCompleteListener {
                }

            Fitness.getRecordingClient(App.context, lastSignedInAccount)
                ?.subscribe(DataType.TYPE_DISTANCE_DELTA)
                ?.addOnCompleteListener {
                }
            Fitness.getRecordingClient(App.context, lastSignedInAccount)
                .subscribe(DataType.TYPE_HEART_RATE_BPM)
                .addOnCompleteListener {
                }

        }

    }
    /**
     * Height is stored in metres. For example, 350 gives 3.5, which is above the 3 m cap, so 1.7
     * is written instead.
     */
    private fun saveUserHeight(heightCentimiters : Int) : DataSet {
        var correctHeight = heightCentimiters / 100f
        var startTime: Long = 0
        var endTime: Long = 0

        val cal = Calendar.getInstance()
        var now = Date()
        cal.time = now
        endTime = cal.getTimeInMillis()
        // The point spans from one calendar day before now up to now.
        cal.add(Calendar.DAY_OF_YEAR, -1)
        startTime = cal.getTimeInMillis()
        // Converts centimetres to metres, so 175 becomes 1.75. Anything not above 0 or over 3 m,
        // including a missing height (0), is replaced by 1.7.
        return createDataForRequest(DataType.TYPE_HEIGHT, DataSource.TYPE_RAW, if(correctHeight > 0.0f && correctHeight <= 3.0f) correctHeight else 1.7f, startTime,endTime, TimeUnit.MILLISECONDS)

    }
    /**
     * Uses the same one-day interval as the height. The weight is passed through unchanged apart
     * from the range check, so 1200 is written as 100.
     */
    private fun saveUserWeight(weight : Float) : DataSet {
        var startTime: Long = 0
        var endTime: Long = 0

        val cal = Calendar.getInstance()
        var now = Date()
        cal.time = now
        endTime = cal.getTimeInMillis()
        cal.add(Calendar.DAY_OF_YEAR, -1)
        startTime = cal.getTimeInMillis()
        // Weights not above 0 or over 1000, including a missing weight (0.0), are replaced
        // by 100.
        return createDataForRequest(DataType.TYPE_WEIGHT, DataSource.TYPE_RAW, if(weight > 0.0f && weight <= 1000.0f) weight else 100.0f, startTime,endTime, TimeUnit.MILLISECONDS)

    }
    /* Creates and returns a {@link DataSet} holding a single float data point
     * of the given data type over the given time interval.
     */
    private fun createDataForRequest(
        dataType: DataType,
        dataSourceType: Int,
        values : Float,
        startTime: Long,
        endTime: Long,
        timeunit: TimeUnit
    ):
            DataSet {
        // The source is tagged with this app's package and the caller's data type and source type.
        val dataSource = DataSource.Builder()
            .setAppPackageName(App.context)
            .setDataType(dataType)
            .setType(dataSourceType)
            .build()
        val dataSet = DataSet.create(dataSource)
        // The returned set holds a single point, whose interval comes straight from the caller and
        // whose float values are filled with the one given value.
        val point =
            dataSet.createDataPoint().setTimeInterval(startTime, endTime, timeunit)
        point.setFloatValues(values)
        dataSet.add(point)
        return dataSet
    }
    /**
     * Reads today's daily total of basal metabolic rate for googleAccount and stores it as a
     * per-minute figure. An empty result leaves the stored value untouched.
     */
    internal fun readCaloriesBPMToday(googleAccount: GoogleSignInAccount) {
        Fitness.getHistoryClient(App.context, googleAccount)
            .readDailyTotal(DataType.TYPE_BASAL_METABOLIC_RATE)
            .addOnSuccessListener { dataSet ->
                if (!dataSet.isEmpty) {
                    // Only the first point's maximum is used, and it is truncated before dividing:
                    // 1800.7 becomes 1800, and 1800 / 24 / 60 stores 1.25.
                    val total = dataSet.dataPoints[0].getValue(Field.FIELD_MAX).asFloat().toInt()

                    //Kiekvienas total yra kbpm
                    //Vadinasi kiekviena minutę suvalgau total/24/60 kalorijų
                    //Overflow gali būt? Ne
                    App.prefs.userBPMPerMinute = total.toFloat() / 24 / 60
                }

            }
            .addOnFailureListener { e ->
                App.errorLogCreator.googleFitLoginError("${e.message} CAUSE: ${e.cause?.message}")
            }
    }
    /**
     * Requests today's total calories expended
     */
    internal fun readCaloriesToday(googleAccount: GoogleSignInAccount){
        // Requests today's aggregated calories expended. A failure is logged with the exception
        // message and its cause's message.
        Fitness.getHistoryClient(App.context, googleAccount)
            .readDailyTotal(DataType.AGGREGATE_CALORIES_EXPENDED)
            .addOnSuccessListener {
            }

            .addOnFailureListener { e ->
                App.errorLogCreator.googleFitLoginError("${e.message} CAUSE: ${e.cause?.message}")
            }
    }
}
