/*
 * Gson model of a system training, in which levelInt is read from the level_to_int JSON key.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class HistoryTrainingTraining (
    var id : Int,
    var categoryId : Int?,
    var category : TrainingCategory?,
    var name : String,
    var time : String,
    var image : String,
    var level : String,
    @SerializedName("level_to_int")
    var levelInt : Int,
    var activity : String,
    var description : String
)
