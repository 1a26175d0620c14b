/*
 * Holder that shows one NutritionSelectionItem as a labelled checkbox row and reports taps on the
 * row container by item id. It leaves the checked state to whoever updates the item and rebinds
 * it.
 */
package com.syretra.ou7.screen.nutrition.create.first.list

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder

class NutritionSelectionViewHolder(
        itemView: View,
        var onClickListener: OnSelectionClickListener
) : BaseViewHolder<NutritionSelectionItem>(itemView) {

    private var selectionText: TextView? = null
    private var selectionCheckbox: CheckBox? = null
    private var selectionButton: RelativeLayout? = null

    override fun bind(item: NutritionSelectionItem, position: Int) {
        selectionButton = itemView.findViewById(R.id.selection_button)
        // The lambda captures this bind's item, so a recycled holder reports the id of its latest
        // item.
        selectionButton?.setOnClickListener { onClickListener.onNutritionClick(item.id) }
        selectionCheckbox = itemView.findViewById<CheckBox>(R.id.selection_checkbox)
        // Only mirrors isActive; a tap does not toggle the checkbox here.
        selectionCheckbox?.isChecked = item.isActive
        selectionText = itemView.findViewById<TextView>(R.id.selection_name)
        selectionText?.text = item.name
    }
}
