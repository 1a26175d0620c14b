/*
 * One selectable row: the id reported on click, its label and its checked state.
 */
package com.syretra.ou7.screen.nutrition.create.first.list

data class NutritionSelectionItem(
        var id: Int,
        var name: String,
        var isActive: Boolean
)
