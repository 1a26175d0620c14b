/*
 * Binds a training category row: it loads the item's image into the logo view with an animated
 * loading drawable and writes the category name.
 */
package com.syretra.ou7.screen.training.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class TrainingCategoryViewHolder(itemView: View) : BaseViewHolder<TrainingCategoryItem>(itemView) {
    private var logo: ImageView? = null
    private var name: TextView? = null

    /**
     * Views are looked up on every bind, and each step is skipped when the layout lacks that view,
     * so this holder still works with a layout that is missing either one.
     */
    override fun bind(item: TrainingCategoryItem, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        if (logo != null) addImageToView(
            item.image,
            logo!!,
            R.drawable.ic_logo_loading_animated,
            itemView.context,
            250
        )

        name = itemView.findViewById(R.id.name)
        if (name != null) name!!.text = item.name
    }
}
