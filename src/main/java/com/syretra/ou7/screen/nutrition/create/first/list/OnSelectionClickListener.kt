/*
 * Callback that receives the id of a tapped selection row.
 */
package com.syretra.ou7.screen.nutrition.create.first.list

interface OnSelectionClickListener {
    fun onNutritionClick(type: Int)
}
