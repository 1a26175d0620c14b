/*
 * Binds a custom training card: a logo and a background image loaded through addImageToView, plus
 * a name and a time text.
 */
package com.syretra.ou7.screen.training.main.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class MainCustomTrainingViewHolder(itemView: View) : BaseViewHolder<CustomTrainingItem>(itemView) {
    private var logo: ImageView? = null
    private var bg: ImageView? = null
    private var name: TextView? = null
    private var time: TextView? = null

    override fun bind(item: CustomTrainingItem, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        if (logo != null) addImageToView(item.image, logo!!, width = 40)

        // The background is found under the id view3 and is loaded with an explicit null third
        // argument, unlike the logo call.
        bg = itemView.findViewById(R.id.view3)
        if (bg != null) addImageToView(item.bg, bg!!, null)

        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)

        // item.name is a string resource id and is resolved here, while item.time is already text.
        name?.text = itemView.resources.getString(item.name)
        time?.text = item.time
    }
}
