/*
 * Pairs nullable program details with a flat list of days instead of NutritionWeek entries.
 */
package com.syretra.ou7.models.nutrition

data class NutritionWeeklyProgramUI(
    var data: NutritionProgramDataUI,
    var items: List<NutritionDayData>
)
