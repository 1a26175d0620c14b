/*
 * Fills the conditions row with the goal, duration and end date of a started challenge. The goal
 * gets a localized suffix when goalDescInt is set, and the duration gets a day word chosen by
 * getPluralsDays. The end time is formatted as day, full month name and year, in the language
 * returned by getLanguageCode.
 */
package com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeStartedItem
import com.syretra.ou7.models.challenge.ChallengeStartedItemConditions
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.getLanguageCode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChallengeConditionsViewHolder(itemView: View) : BaseViewHolder<ChallengeStartedItem> (itemView) {

    private var goalView: TextView? = null
    private var durationView: TextView? = null
    private var endDateView: TextView? = null
    /**
     * The formatter is built once per holder, so its locale is fixed when the holder is created
     * and is not re-read on later binds.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

    fun bind(item: ChallengeStartedItemConditions) {
        goalView = itemView.findViewById(R.id.goal)
        // goalDescInt is a string resource id; when it is null only the goal value is shown.
        goalView?.text = item.goalDescInt?.let { "${item.goal} ${itemView.context.getString(it)}" } ?: "${item.goal}"

        durationView = itemView.findViewById(R.id.duration)
        durationView?.text = "${item.duration} ${itemView.context.getString(getPluralsDays(item.duration ?: 0))}"

        // A null end is treated as 0. The multiplication turns seconds into the milliseconds that
        // Date expects, for example 90 becomes 90000.
        endDateView = itemView.findViewById(R.id.completion)
        // end is stored in seconds
        endDateView?.text = formatter.format(Date((item.end?: 0L) * 1000))
    }
}
