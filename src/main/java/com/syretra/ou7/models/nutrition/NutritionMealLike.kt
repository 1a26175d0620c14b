/*
 * A boolean state for a food id, which is read from food_id and may be null.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionMealLike(
    var state: Boolean,
    @SerializedName("food_id") var foodId: Int?
)
