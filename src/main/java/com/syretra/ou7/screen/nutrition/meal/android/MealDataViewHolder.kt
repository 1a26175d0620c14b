/*
 * Fills one row of the horizontal meal data strip with a title and a value text. The value string
 * comes from MealData.getRealValue with the view's context, after the base class bind has run.
 */
package com.syretra.ou7.screen.nutrition.meal.android

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.MealData
import com.syretra.ou7.screen.base.BaseViewHolder

class MealDataViewHolder(itemView: View): BaseViewHolder<MealData>(itemView){
    private var title: TextView? = null
    private var data: TextView? = null

    override fun bind(item: MealData, position: Int) {
        super.bind(item, position)

        title = itemView.findViewById(R.id.name)
        title?.text = item.title

        data = itemView.findViewById(R.id.value)
        data?.text = item.getRealValue(itemView.context)
    }
}
