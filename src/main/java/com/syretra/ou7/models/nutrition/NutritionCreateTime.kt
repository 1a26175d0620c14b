/*
 * Pairs a time in seconds with a selection flag that starts as false.
 */
package com.syretra.ou7.models.nutrition

data class NutritionCreateTime(var timeInSec: Int, var isSelected: Boolean = false)
