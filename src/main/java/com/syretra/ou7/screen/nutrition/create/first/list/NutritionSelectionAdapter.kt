/*
 * Adapter that inflates one selection row per view holder and gives every holder the same click
 * listener, so taps on any row reach one OnSelectionClickListener.
 */
package com.syretra.ou7.screen.nutrition.create.first.list

import android.view.LayoutInflater
import android.view.ViewGroup

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder

class NutritionSelectionAdapter(
        var onClickListener: OnSelectionClickListener
) : BaseRecyclerAdapter<NutritionSelectionItem, BaseViewHolder<NutritionSelectionItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NutritionSelectionItem> {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nutrition_selection, parent, false)
        return NutritionSelectionViewHolder(view, onClickListener)
    }
}
