/*
 * Gson model of one nutrition row: a name plus value fields overriding BaseMealItem's, so
 * getRealValue formats the value by value_type.
 */
package com.syretra.ou7.models.nutrition

import com.google.gson.annotations.SerializedName

data class MealData (
        @SerializedName("name") var title:String,
        @SerializedName("value") override var data:String,
        @SerializedName("value_in_numeric") override var dataNumeric:Float,
        @SerializedName("value_type") override var dataType:Int
): BaseMealItem(data, dataNumeric, dataType)
