/*
 * Wraps a nullable list of ingredients in a single mutable holder.
 */
package com.syretra.ou7.models.nutrition

class NutritionMealIngredientContainer(var ingredient: List<NutritionMealIngredient>?)
