/*
 * Fills one exercise row on each bind with the name, description and time texts, a time color
 * picked by exercise type, and the logo image, and hides the preview progress indicator. Views are
 * looked up with findViewById on every bind and kept in nullable fields, so a missing id only
 * skips that view.
 */
package com.syretra.ou7.screen.training.item.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class TrainingItemViewHolder(itemView: View) : BaseViewHolder<Exercises>(itemView) {

    private var title: TextView? = null
    private var description: TextView? = null
    private var time: TextView? = null
    private var logo: ImageView? = null
    private var progress: ImageView? = null
    private var previewProgress: ImageView? = null
    private var divider: View? = null
    private var video: PlayerView? = null
    private var open: ImageView? = null


    override fun bind(item: Exercises, position: Int) {
        title = itemView.findViewById(R.id.name)
        // Null item values become empty text so a reused row never keeps its previous item's text.
        title?.text = item.name ?: ""
        description = itemView.findViewById(R.id.description)
        description?.text = item.description ?: ""

        time = itemView.findViewById(R.id.second)
        time?.text = item.time ?: ""
        // For example, type 2 gives neon_blue, 3 gives marigold and 1 gives shamrock_green, while
        // null or any other type gives white.
        val timeColor: Int = when (item.type) {

            2 -> R.color.neon_blue
            3 -> R.color.marigold
            1 -> R.color.shamrock_green
            else -> R.color.white
        }
        time?.setTextColor(
            ContextCompat.getColor(itemView.context, timeColor)
        )
        logo = itemView.findViewById(R.id.logo)
        progress = itemView.findViewById(R.id.progress)
        previewProgress = itemView.findViewById(R.id.preview_progress)
        // Reset on every bind, whatever the item.
        previewProgress?.visibility = View.GONE
        logo?.let { addImageToView(item.image, it, context = itemView.context) }

        divider = itemView.findViewById(R.id.divider)
        open = itemView.findViewById(R.id.open)
    }
}
