package com.syretra.ou7.models.nutrition

import com.syretra.ou7.screen.nutrition.create.first.list.NutritionSelectionItem

/**
 * A nutrition program category offered on the first creation step.
 */
class NutritionCategory(
    var id: Int,
    var name: String?
) {
    fun toSelection() = NutritionSelectionItem(id, name ?: "", false)
}
