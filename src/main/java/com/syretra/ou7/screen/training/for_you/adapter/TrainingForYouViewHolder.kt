/*
 * Binds one program row: its image, name, duration text and a level badge. The badge's gradient
 * background and label are chosen from the program's level, 1, 2 or 3. The holder is generic, so
 * it casts each item and ignores anything that is not a TrainingListItem. The child views are
 * looked up again on every bind.
 */
package com.syretra.ou7.screen.training.for_you.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class TrainingForYouViewHolder<L>(itemView: View) :
    BaseViewHolder<L>(itemView) {
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var time: TextView? = null
    private var levelText: TextView? = null

    override fun bind(item: L, position: Int) {
        // The cast is safe: an item of another type binds nothing, and the row keeps its previous
        // content.
        val pb = item as? TrainingListItem
        pb?.let { program ->
            logo = itemView.findViewById(R.id.logo)
            logo?.let {
                addImageToView(program.image, it, R.drawable.ic_logo_loading_animated)
            }

            name = itemView.findViewById(R.id.name)
            time = itemView.findViewById(R.id.second)
            levelText = itemView.findViewById(R.id.level_text)
            name?.text = program.name
            time?.text = program.time

            // For any level other than 1, 2 or 3, the badge keeps whatever background and text it
            // already had, which may come from an earlier item bound to this recycled view.
            when (program.level) {
                1 -> {
                    levelText?.background = ContextCompat.getDrawable(
                        itemView.context, R.drawable.gradient_deep_sky_blue_neon_blue
                    )
                    levelText?.text = itemView.resources.getString(R.string.initial)
                }
                2 -> {
                    levelText?.background = ContextCompat.getDrawable(
                        itemView.context, R.drawable.gradient_shamrock_shamrock_green
                    )
                    levelText?.text = itemView.resources.getString(R.string.medium)
                }
                3 -> {
                    levelText?.background = ContextCompat.getDrawable(
                        itemView.context, R.drawable.gradient_pink_red_tangerine
                    )
                    levelText?.text = itemView.resources.getString(R.string.advanced)
                }
            }
        }
    }
}
