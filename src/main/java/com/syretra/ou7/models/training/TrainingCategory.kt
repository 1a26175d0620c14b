/*
 * Gson-mapped training category with its trainings; the id-only constructor makes an otherwise
 * empty category.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

data class TrainingCategory(
    var id: Int?,
    var name: String?,
    @SerializedName("cover")
    var image: String?,
    var trainings: List<TrainingListItem>
) {
    /**
     * Sets name to an empty string, image to null and trainings to an empty list.
     */
    constructor(id: Int?) : this(id, "", null, emptyList())
}
