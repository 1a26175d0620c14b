/*
 * Holder that shows an ingredient's name and the amount text that getRealValue returns for the
 * portion given at construction. Its views are looked up again on each bind.
 */
package com.syretra.ou7.screen.nutrition.food_purchase

import android.view.View
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.NutritionMealIngredient
import com.syretra.ou7.screen.base.BaseViewHolder

class NutritionMealIngredientViewHolder(
        itemView: View,
        var portion: Int
) : BaseViewHolder<NutritionMealIngredient>(itemView) {
    private var title: TextView? = null
    private var size: TextView? = null

    override fun bind(item: NutritionMealIngredient, position: Int) {
        title = itemView.findViewById(R.id.title)
        title?.text = item.name
        size = itemView.findViewById(R.id.size)
        // A new portion value shows only when a row is bound again.
        size?.text = item.getRealValue(itemView.context, portion)

    }
}
