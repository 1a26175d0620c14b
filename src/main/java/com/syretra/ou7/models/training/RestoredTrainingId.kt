/*
 * Names a restored training by a custom id, a system id, or both. Both ids are nullable and map to
 * snake_case JSON keys.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class RestoredTrainingId {
    @SerializedName("custom_training_id")
    var customId: Int? = null

    @SerializedName("system_training_id")
    var systemId: Int? = null

    constructor(customId: Int?, systemId: Int?) {
        this.customId = customId
        this.systemId = systemId
    }
}
