/*
 * One week of a nutrition program, with its active flag, position, numeric type code, days, and a
 * shopping basket that Gson reads from shopping_basket.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class NutritionWeek(
    var active: Boolean,
    var position: Int,
    var type: Int,
    @SerializedName("shopping_basket") var shoppingBasket: List<NutritionMealIngredient>,
    var days: List<NutritionDayData>
) {
    /**
     * Turns the code into NutritionWeekType: 1 gives LAST, 2 CURRENT, 3 NEXT, and any other value,
     * such as 0, also gives CURRENT.
     */
    fun getType(): NutritionWeekType {
        return when (type) {
            1 -> NutritionWeekType.LAST
            2 -> NutritionWeekType.CURRENT
            3 -> NutritionWeekType.NEXT
            else -> NutritionWeekType.CURRENT
        }
    }
}
