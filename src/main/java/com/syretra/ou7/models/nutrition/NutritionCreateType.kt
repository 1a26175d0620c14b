/*
 * Program kinds; NutritionCreate.getType maps the stored integers 1 to 3 onto these values.
 */
package com.syretra.ou7.models.nutrition

enum class NutritionCreateType(type: Int) {
    SLIMMING(1), GAIN_WEIGHT(2), BALANCE(3)
}
