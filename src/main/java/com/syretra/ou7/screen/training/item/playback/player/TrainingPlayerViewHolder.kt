/*
 * Binds one exercise to a training player row. On each bind it looks up the row's views and fills
 * in the name, description and time, defaulting missing text to empty strings. It resets the logo
 * to a placeholder before asking the activity to add the item's image. It sizes and colours the
 * horizontal progress bar from the item's progress fields, and colours the time text by the item's
 * type.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackActivity
import com.syretra.ou7.utils.dipToPx

class TrainingPlayerViewHolder(var itemView: View, var activity: TrainingPlaybackActivity?) : BaseViewHolder<Exercises>(itemView) {
    /**
     * These view fields are filled in again by every bind call; they stay null until the first
     * bind.
     */
    var title: TextView? = null
    var description: TextView? = null
    var logo: ImageView? = null
    var progress: ProgressBar? = null
    var time: TextView? = null

    /**
     * Every field the row shows is written on each call, so a recycled row keeps nothing from the
     * item it showed before.
     */
    override fun bind(item: Exercises, position: Int) {
        title = itemView.findViewById(R.id.name)
        title?.apply { text = item.name ?: "" }
        description = itemView.findViewById<TextView?>(R.id.description).apply {
            this?.text = item.description ?: ""
        }
        time = itemView.findViewById<TextView?>(R.id.second).apply {
            this?.text = item.time ?: ""
        }
        // The placeholder is set on every bind, so a row whose item has no image, or that has no
        // activity, keeps no earlier item's picture.
        logo = itemView.findViewById<ImageView?>(R.id.logo).apply {
            this?.setImageResource(R.drawable.ic_logo_bg_white_rectangle)
        }
        logo?.let { logo ->
            activity?.let { activity ->
                item.image?.let {
                    // The last argument is 75 dp converted to pixels with dipToPx.
                    activity.addImage(logo, it, position, activity.dipToPx(75))
                }
            }
        }
        progress = itemView.findViewById<ProgressBar?>(R.id.progress_horizontal)?.apply {
            // The row's max comes first, so its progress isn't clamped to the last row's max.
            this.max = item.progressMax
            // 0 = white progress, 1 = green progress
            this.progress = when (item.progressType) {
                0 -> {
                    this.progressDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.progress_light_white)
                    item.progress
                }
                1 -> {
                    this.progressDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.progress_light_green)
                    item.progress
                } else -> 0
            }
            // Any other progressType keeps the layout's drawable and shows zero progress.
            // Mutating gives this bar its own drawable state, not one shared with other rows using
            // the same resource.
            this.progressDrawable.mutate()
        }
        // Types 1, 2 and 3 each get their own colour, and any other value gets white. Every branch
        // sets a colour, so a recycled row never keeps the previous colour.
        when (item.type) {
            1 -> {
                time?.setTextColor(ContextCompat.getColor(itemView.context, R.color.shamrock_green))
            }
            2 -> {
                time?.setTextColor(ContextCompat.getColor(itemView.context, R.color.neon_blue))
            }
            3 -> {
                time?.setTextColor(ContextCompat.getColor(itemView.context, R.color.marigold))
            } else -> {
                time?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
        }
    }


}
