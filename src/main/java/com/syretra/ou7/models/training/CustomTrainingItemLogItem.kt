/*
 * One log entry: its details, its done_date and its location points as lists of Double.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class CustomTrainingItemLogItem {
    var details: List<CustomTrainingDetails>? = null

    @SerializedName("done_date")
    var doneDate: Long? = null
    /**
     * Starts empty rather than null, unlike details and doneDate.
     */
    var locations: List<List<Double>> = ArrayList()
}
