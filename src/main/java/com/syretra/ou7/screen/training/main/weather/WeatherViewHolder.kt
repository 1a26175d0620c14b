/*
 * Binds one weather value row: a resolved name, the value joined with its unit string, and an
 * icon.
 */
package com.syretra.ou7.screen.training.main.weather

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class WeatherViewHolder(itemView: View) : BaseViewHolder<WeatherItem>(itemView) {

    var name: TextView? = null
    var value: TextView? = null
    var logo: ImageView? = null

    override fun bind(item: WeatherItem, position: Int) {
        name = itemView.findViewById(R.id.name)
        value = itemView.findViewById(R.id.value)
        logo = itemView.findViewById(R.id.logo)

        // A null name resource clears the text in a recycled view.
        name?.text = item.name?.let {
            itemView.resources.getString(it)
        } ?: ""

        // The row at position 2 is cut to one digit after the first dot before the unit is added,
        // so "3.57" becomes "3.5". Other rows show the full value.
        if(position==2){
            value?.text = item.value.substring(0,item.value.indexOf(".")+2) + " " + itemView.resources.getString( item.valueDesc)
        }else{
            value?.text = item.value + " " + itemView.resources.getString( item.valueDesc)
        }

        // Icon loading is skipped when the layout has no logo view.
        logo?.let { addImageToView(item.image, it, width = 40) }
    }
}
