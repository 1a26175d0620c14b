/*
 * Describes one custom program with its nested author; Gson fills trainingsDone from the JSON key
 * trainings_done.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

data class CustomProgramItem (
        var id: Int,
        var name: String,
        @SerializedName("trainings_done")
        var trainingsDone: Int,
        var author: CustomProgramAuthor,
        var active: Boolean
)
