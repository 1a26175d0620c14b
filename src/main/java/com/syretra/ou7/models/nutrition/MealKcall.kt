/*
 * Holds an integer value with type text and a display string, both read from snake_case JSON keys.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class MealKcall(var value: Int,
                     @SerializedName("type_text") var typeText: String,
                     @SerializedName("string_for_show") var stringForShow: String)
