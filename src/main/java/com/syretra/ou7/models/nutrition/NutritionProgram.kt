/*
 * Maps has_active_program to active and food to a nullable meal.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionProgram(
        @SerializedName("has_active_program") var active: Boolean,
        @SerializedName("food") var meal: Meal?
)
