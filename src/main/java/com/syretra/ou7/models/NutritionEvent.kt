/*
 * Event object that carries a single Meal as its payload.
 */
package com.syretra.ou7.models

import com.syretra.ou7.models.nutrition.Meal

class NutritionEvent(
    var meal: Meal
)
