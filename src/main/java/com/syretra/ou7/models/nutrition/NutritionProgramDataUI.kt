/*
 * Holds a program's name, calorie text and admission interval, all nullable; Gson fills the
 * interval from admission_interval.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionProgramDataUI(
    var name: String?,
    var kcal: String?,
    @SerializedName("admission_interval") var admissionInterval: Int?,
)
