/*
 * Reads Google Fit history and passes its data sets to callbacks. readData sends a read request
 * for a signed-in account and hands the response to the caller's success listener, which can pass
 * it on to printData. printData dumps the bucketed data if there is any, or else the flat data
 * sets. It skips data written by other apps and then calls afterDump.
 */
package com.syretra.ou7.activity_readers.google_fit

import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.syretra.ou7.base.App
import java.util.Calendar

open class GoogleFitDataSetReader {

    val coefficientWalkWithAverageSpeed = 1f
    var today: Calendar = Calendar.getInstance()

    fun readData(
        googleAccount: GoogleSignInAccount?,
        readRequest: DataReadRequest?,
        onSuccessListener: OnSuccessListener<DataReadResponse>
    ) {
        // If either argument is missing, no request is made and neither the listener nor the error
        // log is called.
        if (readRequest == null || googleAccount == null) return

        Fitness.getHistoryClient(App.context, googleAccount)
            .readData(readRequest)
            .addOnSuccessListener(onSuccessListener)
            .addOnFailureListener {
                Log.e("GOOGLE_FIT", it.message ?: "")
                App.errorLogCreator.googleFitLoginError("${it.message} CAUSE: ${it.cause?.message}")
            }
    }

    fun printData(
        dataReadResult: DataReadResponse,
        dumpDataSet: (DataSet) -> Unit,
        afterDump: () -> Unit
    ) {
        // The flat data sets are read only when there are no buckets.
        if (dataReadResult.buckets?.size ?: 0 > 0) {
            for (bucket in dataReadResult.buckets) {
                val dataSourceCount =
                    bucket.getDataSet(DataType.AGGREGATE_STEP_COUNT_DELTA)

                // Buckets with steps written by other apps (not a device, Health Sync or this app) are skipped
                val isStepsFromOtherSources =
                    dataSourceCount?.dataPoints?.any {
                        val source = it.originalDataSource
                        // A null package name makes contains return null, not false, so that point
                        // does not count as another app's.
                        source.device == null &&
                                source.appPackageName != "nl.appyhapps.healthsync" &&
                                source.appPackageName?.contains("com.syretra.ou7") == false
                    } ?: false
                // A flagged bucket loses all of its data sets, not only the step set; a bucket
                // with no step set is kept.
                if (!isStepsFromOtherSources)
                for (set in bucket.dataSets) {
                    dumpDataSet(set)
                }
            }
        } else if (dataReadResult.dataSets?.size ?: 0 > 0) {
            // Null when the activity summary or its data points are missing; then nothing is dumped
            val isFromAnotherSources =
                dataReadResult.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY)?.dataPoints?.any {
                    // Here only device data and Health Sync data count as accepted sources.
                    it.originalDataSource.device == null && it.originalDataSource.appPackageName != "nl.appyhapps.healthsync" }

            if (isFromAnotherSources == false) {
                for (set in dataReadResult.dataSets) {
                    dumpDataSet(set)
                }
            }
        }

        // Runs whether or not any data set was dumped.
        afterDump.invoke()
    }
}
