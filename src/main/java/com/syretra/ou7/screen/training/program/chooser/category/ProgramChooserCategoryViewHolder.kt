/*
 * Fills one category row with the category's image, using an animated loading drawable as the
 * placeholder, and with its name.
 */
package com.syretra.ou7.screen.training.program.chooser.category

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ProgramChooserCategoryViewHolder(itemView: View) : BaseViewHolder<TrainingCategoryItem>(itemView) {

    private var logo: ImageView? = null
    private var name: TextView? = null

    /**
     * The logo and name views are looked up again on every bind, so each reused row shows the item
     * it is given.
     */
    override fun bind(item: TrainingCategoryItem, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        logo?.let { addImageToView(item.image, it, R.drawable.ic_logo_loading_animated) }
        name = itemView.findViewById(R.id.name)
        name?.text = item.name
    }
}
