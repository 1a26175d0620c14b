/*
 * Gson data class for one meal with its calories, cover, time slot, recipe steps, shopping basket
 * and nutrition values; two helpers format the calorie text and the meal time for display.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

data class Meal(
    var id: Int,
    var name: String,
    var kcal: MealKcall,
    @SerializedName("cover") var logo: String,
    @SerializedName("meal_time") var time: Int,
    var type:String,
    @SerializedName("user_liked") var liked: Boolean,
    @SerializedName("cooking_method") val recipe:List<String>?,
    @SerializedName("shopping_basket") val ingredients:List<NutritionMealIngredient>,
    @SerializedName("nutritional_value") val nutritionalValue:List<MealData>?
) {
    fun getKcall():String{
        // The text is MealKcall's stringForShow, passed through a string template.
        return "${ kcal.stringForShow }"
    }

    /**
     * meal_time is in seconds; multiplying by 1000L makes the product a Long, so 3600 becomes
     * 3,600,000 ms without Int overflow before it is printed as 24-hour HH:mm.
     */
    fun getTime(): String {
        val fmt = SimpleDateFormat("HH:mm")
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))

        calendar.timeInMillis = (time * 1000L)

        return fmt.format(calendar.time)
    }
}
