/*
 * Binds a PolarDevice row, showing its name and ticking the checkbox from the item's selected
 * flag.
 */
package com.syretra.ou7.screen.training.custom.chooser.polar

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.PolarDevice
import com.syretra.ou7.screen.base.BaseViewHolder

class PolarDeviceViewHolder(itemView: View) : BaseViewHolder<PolarDevice>(itemView)  {

    var name: TextView? = null
    var checkBox: CheckBox? = null

    /**
     * The views are looked up again on every bind, so these fields hold the views of the latest
     * bound row.
     */
    override fun bind(item: PolarDevice, position: Int) {
        super.bind(item, position)
        checkBox = itemView.findViewById(R.id.challenge_creation_rules_check_box)
        checkBox?.isChecked = item.selected

        name = itemView.findViewById(R.id.name)
        name?.text = item.name
    }
}
