/*
 * A mutable settings model with preset defaults; three fields use snake_case JSON names, and
 * getType turns the raw integer type into a NutritionCreateType.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

class NutritionCreate {

    var type: Int? = 1//"1 - похудеть, 2 - набрать, 3 - держать вес"
    var sex = 1
    var weight = 0
    var height = 0
    @SerializedName("admission_interval")
    var intervalBetweenReceptions = 9000
    @SerializedName("category_id")
    var categoryId = 1
    @SerializedName("first_meal")
    var startTime = 0

    /**
     * Any value other than 1, 2 or 3, including null, falls back to SLIMMING; for example, type =
     * 2 gives GAIN_WEIGHT.
     */
    fun getType(): NutritionCreateType {
        return when (type) {
            1 -> NutritionCreateType.SLIMMING
            2 -> NutritionCreateType.GAIN_WEIGHT
            3 -> NutritionCreateType.BALANCE
            else -> NutritionCreateType.SLIMMING
        }
    }
}
