/*
 * Holds one log entry: an optional "done_date" value and optional exercise details.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class SystemTrainingItemLogItem(

    @SerializedName("done_date")
    var doneDate: Long? = null,
    var details: SystemTrainingDetails? = null
)
