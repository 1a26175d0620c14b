/*
 * Program with non-null fields: name, calorie text, an admission interval Gson fills from
 * admission_interval, and its weeks as items.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionWeeklyProgram(
    var name: String,
    var kcal: String,
    @SerializedName("admission_interval") var admissionInterval: Int,
    var items: List<NutritionWeek>
)
