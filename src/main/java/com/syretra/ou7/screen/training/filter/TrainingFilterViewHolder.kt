/*
 * Binds one filter option to a list row, showing its name as the title and its checked flag on the
 * checkbox.
 */
package com.syretra.ou7.screen.training.filter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.FilterItem
import com.syretra.ou7.screen.base.BaseViewHolder

class TrainingFilterViewHolder(itemView: View) : BaseViewHolder<FilterItem>(itemView) {

    private var title: TextView? = null
    private var checkbox: CheckBox? = null

    /**
     * Both views are looked up again on every bind, and a null isChecked shows the box unchecked.
     */
    override fun bind(item: FilterItem, position: Int) {
        title = itemView.findViewById(R.id.title)
        title?.text = item.name

        checkbox = itemView.findViewById(R.id.checkbox)
        checkbox?.isChecked = item.isChecked ?: false
    }

}
