/*
 * Gson model holding one id, written under the user_training_id JSON key.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class HistoryCustomTrainingItemId (
    @SerializedName("user_training_id")
    var userTrainingId : Int
)
