/*
 * Shows a level header row. Its text is the item's name resource, or the empty string resource
 * when it has none, and its gradient background is chosen by level 1, 2 or 3.
 */
package com.syretra.ou7.screen.training.program.chooser

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseViewHolder

class ProgramChooserTitleViewHolder(itemView: View) : BaseViewHolder<TrainingListItem>(itemView) {
    var title: TextView? = null
    override fun bind(item: TrainingListItem, position: Int) {
        title = itemView.findViewById(R.id.title)
        title?.text = itemView.resources.getString(item.nameId ?: R.string.empty_string)
        // Other levels set no background, so a recycled view keeps the background of its previous
        // item.
        when(item.level){
            1 ->  title?.background = ContextCompat.getDrawable(itemView.context, R.drawable.gradient_deep_sky_blue_neon_blue)
            2 ->  title?.background = ContextCompat.getDrawable(itemView.context, R.drawable.gradient_shamrock_shamrock_green)
            3 ->  title?.background = ContextCompat.getDrawable(itemView.context, R.drawable.gradient_pink_red_tangerine)
        }
    }
}
