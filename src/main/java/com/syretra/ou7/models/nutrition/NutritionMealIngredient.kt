/*
 * A named ingredient whose overridden data fields read the value, value_in_numeric and value_type
 * keys, and are also passed to the BaseMealItem constructor.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionMealIngredient(
        var name: String,
        @SerializedName("value")
        override var data: String,
        @SerializedName("value_in_numeric")
        override var dataNumeric: Float,
        @SerializedName("value_type")
        override var dataType: Int
): BaseMealItem(data, dataNumeric, dataType)
