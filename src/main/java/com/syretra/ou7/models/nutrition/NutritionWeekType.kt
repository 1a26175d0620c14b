/*
 * Last, current and next week, paired with the codes 1 to 3 that NutritionWeek.getType maps.
 */
package com.syretra.ou7.models.nutrition

enum class NutritionWeekType(type: Int) {
    LAST(1),
    CURRENT(2),
    NEXT(3)
}
