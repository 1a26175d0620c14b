/*
 * Fills a training row with the item's image, name, time and level text, and colors the level text
 * by level 1, 2 or 3. The views are looked up again on every bind.
 */
package com.syretra.ou7.screen.training.program.chooser

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ProgramChooserViewHolder(itemView: View) : BaseViewHolder<TrainingListItem>(itemView) {
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var time: TextView? = null
    private var levelText: TextView? = null
    override fun bind(item: TrainingListItem, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        logo?.let {
            addImageToView(item.image, it, R.drawable.ic_logo_loading_animated, null, 60)
        }
        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)
        levelText = itemView.findViewById(R.id.level_text)
        name?.text = item.name
        // The time gets a trailing comma and space, so a time of 30 is shown as "30, ".
        time?.text = "${item.time}, "
        // The level text is followed by a space and the level string resource.
        levelText?.text = "${item.levelText} ${itemView.resources.getString(R.string.level)}"
        // Other levels leave the color unchanged, so a recycled row keeps the color of its
        // previous item.
        when(item.level){
            1 ->  levelText?.setTextColor(ContextCompat.getColor(itemView.context, R.color.neon_blue))
            2 -> levelText?.setTextColor(ContextCompat.getColor(itemView.context, R.color.shamrock_green_three))
            3 -> levelText?.setTextColor(ContextCompat.getColor(itemView.context, R.color.pink_red))
        }
    }
}
