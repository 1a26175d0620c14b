/*
 * Success callback for a DataSet task. It takes no action on the returned data.
 */
package com.syretra.ou7.google_fit

import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.tasks.OnSuccessListener

object ReadCaloriesTodaySuccessListener : OnSuccessListener<DataSet> {
    override fun onSuccess(dataSet: DataSet) {
    }

}
