/*
 * Binds one HistoryTrainingItem into a list row showing a logo, name, time and either a level
 * badge or a custom logo with norm text. Each bind looks the views up again from itemView and sets
 * the logo from item.image. It then applies the system layout if item.system is set, and the
 * custom layout if item.custom is set. The custom branch runs second, so when both are present its
 * name, visibility and time values win.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class TodayHistoryViewHolder(itemView: View) : BaseViewHolder<HistoryTrainingItem>(itemView) {

    /**
     * These fields are reassigned from itemView on every bind call, so they only hold the most
     * recent lookup.
     */
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var time: TextView? = null
    private var norm: TextView? = null
    private var levelText: TextView? = null
    private var customLogo: ImageView? = null
    private var levelBadge: CardView? = null


    override fun bind(item: HistoryTrainingItem, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        logo?.let { addImageToView(item.image, it, null) }
        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)
        norm = itemView.findViewById(R.id.norm)
        levelText = itemView.findViewById(R.id.level_text)
        customLogo = itemView.findViewById(R.id.custom_logo)
        levelBadge = itemView.findViewById(R.id.level_badge)

        // In the system layout the level badge is shown and the custom logo and norm are hidden.
        if (item.system != null) {
            time?.text = item.time
            name?.text = item.name
            customLogo?.visibility = View.GONE
            levelBadge?.visibility = View.VISIBLE
            norm?.visibility = View.GONE

            // Levels 1, 2 and 3 each set a gradient background and a label on levelText. Any other
            // level, or null, leaves levelText's background and text as they were before this
            // bind.
            when (item.system?.levelInt) {
                1 -> {
                    levelText?.background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.gradient_deep_sky_blue_neon_blue)
                    levelText?.text = itemView.resources.getString(R.string.initial)
                }
                2 -> {
                    levelText?.background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.gradient_shamrock_shamrock_green)
                    levelText?.text = itemView.resources.getString(R.string.medium)
                }
                3 -> {
                    levelText?.background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.gradient_pink_red_tangerine)
                    levelText?.text = itemView.resources.getString(R.string.average)
                }
            }

        }

        // Swaps to the custom layout: the custom logo and norm are shown and the level badge is
        // hidden.
        item.custom?.also {
            // A null nameId falls back to R.string.empty_string.
            val trainingName = itemView.resources.getString(item.nameId ?: R.string.empty_string)
            name?.text = trainingName

            customLogo?.visibility = View.VISIBLE
            levelBadge?.visibility = View.GONE

            customLogo?.let {  addImageToView(item.custom?.getImageCircleColorType(), it, null)}
            // If there is no custom item or no target, the time becomes an empty string.
            time?.text = item.custom?.getTargetByTracking(itemView.context) ?: ""
            // getNormPlusNameByTracking yields a string resource id that is resolved here. A null
            // id leaves the norm text null.
            norm?.text = item.custom?.getNormPlusNameByTracking()?.let {
                itemView.resources.getString(
                    it
                )
            }
            norm?.visibility = View.VISIBLE
        }
    }
}
