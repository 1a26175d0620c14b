/*
 * Binds one name/value row of the custom training details. The name is a string resource id
 * resolved to text, the value is a plain string, and a divider shows only on even positions.
 */
package com.syretra.ou7.screen.training.custom.history

import android.view.View
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingDetailsItem
import com.syretra.ou7.screen.base.BaseViewHolder

class CustomTrainingDetailsViewHolder(itemView: View) : BaseViewHolder<CustomTrainingDetailsItem>(itemView) {

    private var name: TextView? = null
    private var value: TextView? = null
    private var divider: View? = null

    override fun bind(item: CustomTrainingDetailsItem, position: Int) {
        super.bind(item, position)
        name = itemView.findViewById(R.id.name)
        value = itemView.findViewById(R.id.value)
        divider = itemView.findViewById(R.id.divider)

        // A null resource id leaves the name text null, so the field shows nothing.
        name?.text = item.name?.let { itemView.resources.getString(it) }
        value?.text = item.value ?: ""
        // Positions 0, 2 and 4 show the divider, while positions 1 and 3 hide it, so rows are
        // grouped in pairs.
        divider?.visibility = if (position % 2 == 0) View.VISIBLE else View.GONE
    }
}
