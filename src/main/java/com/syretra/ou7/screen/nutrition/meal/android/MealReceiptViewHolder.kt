/*
 * Shows one recipe step with a 1-based number, so adapter position 0 is shown as "1", and the step
 * text is trimmed of surrounding whitespace.
 */
package com.syretra.ou7.screen.nutrition.meal.android

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder

class MealReceiptViewHolder(itemView: View): BaseViewHolder<String>(itemView){
    var count: TextView? = null
    var text: TextView? = null

    override fun bind(item: String, position: Int) {
        count = itemView.findViewById(R.id.count)
        count?.text = (position + 1).toString()

        text = itemView.findViewById(R.id.text)
        text?.text = item.trim()
    }
}
