package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

/**
 * Same fields as TrainingCategory without trainings; JSON "cover" fills image. type picks the
 * category's background (2 women, 3 stretch, 4 yoga).
 */
data class TrainingCategoryItem(
    var id: Int?,
    var name: String?,
    @SerializedName("cover")
    var image: String?,
    var type: Int?
)
