/*
 * A day number and weekday label, with selection and clickability flags that both start false.
 */
package com.syretra.ou7.models.nutrition

data class NutritionDay(var day: Int, var dayOfWeek: String, var isSelected: Boolean = false, var isClickable: Boolean = false)
