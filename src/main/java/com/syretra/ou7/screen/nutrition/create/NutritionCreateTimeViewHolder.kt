/*
 * Row holder for a list of NutritionCreateTime items; bind hands the item and its position
 * unchanged to BaseViewHolder.
 */
package com.syretra.ou7.screen.nutrition.create

import android.view.View
import android.widget.TextView
import com.syretra.ou7.models.nutrition.NutritionCreateTime
import com.syretra.ou7.screen.base.BaseViewHolder

class NutritionCreateTimeViewHolder (
    itemView: View
) : BaseViewHolder<NutritionCreateTime>(itemView) {

    private var data: TextView? = null
    private var point: View? = null
    private var bg: View? = null

    override fun bind(item: NutritionCreateTime, position: Int) {
        super.bind(item, position)
    }
}
