/*
 * Binds the title row of the weather list, switching between a progress indicator and the update
 * button with its title text.
 */
package com.syretra.ou7.screen.training.main.weather

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.screen.base.BaseViewHolder

class WeatherTitleViewHolder(itemView: View) : BaseViewHolder<WeatherItem>(itemView) {

    var updateButton: CardView? = null
    var text: TextView? = null
    var progress: ProgressBar? = null

    override fun bind(item: WeatherItem, position: Int) {
        updateButton = itemView.findViewById(R.id.update)
        text = itemView.findViewById(R.id.title)
        progress = itemView.findViewById(R.id.progress)
        // While loading, only the spinner is visible. Otherwise the spinner is gone and the button
        // and title show, so only one of the two states appears at a time.
        progress?.visibility = if(item.loading) View.VISIBLE else View.GONE
        updateButton?.visibility = if(item.loading) View.GONE else View.VISIBLE
        text?.visibility = if(item.loading) View.GONE else View.VISIBLE
    }
}
