/*
 * shortName and shoppingBasket use snake_case JSON keys, while shoppingBasketWeek and foods use
 * their field names; all three lists default to null.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionDayData(
    var timestamp: Int,
    @SerializedName("short_name") var shortName: String,
    @SerializedName("shopping_basket") var shoppingBasket: List<NutritionMealIngredient>? = null,
    var shoppingBasketWeek: List<NutritionMealIngredient>? = null,
    var foods: List<Meal>? = null
)
