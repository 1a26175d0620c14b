/*
 * Saves a heart-rate maximum from a fetched DataSet into prefs.userBPMPerMinute.
 */
package com.syretra.ou7.google_fit

import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.tasks.OnSuccessListener
import com.syretra.ou7.base.prefs

object ReadCaloriesBpmTodaySuccessListener : OnSuccessListener<DataSet> {
    override fun onSuccess(dataSet: DataSet) {
        if (!dataSet.isEmpty) {
            // Only the first data point is used. Its FIELD_MAX float is truncated toward zero, so
            // 72.9 is stored as 72. An empty set keeps the previous value.
            val bpmInt = dataSet.dataPoints[0].getValue(Field.FIELD_MAX).asFloat().toInt()
            prefs.userBPMPerMinute = bpmInt
        }
    }

}
