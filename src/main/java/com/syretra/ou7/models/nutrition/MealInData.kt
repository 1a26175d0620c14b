/*
 * Wrapper holding one Meal under a JSON data key.
 */
package com.syretra.ou7.models.nutrition

data class MealInData(
        var data:Meal
)
