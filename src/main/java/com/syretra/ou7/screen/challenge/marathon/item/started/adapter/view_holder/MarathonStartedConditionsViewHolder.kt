/*
 * Fills the conditions row of a started marathon with the member count, the duration in days and
 * the end date. bind looks each view up again on every call and writes text straight from the
 * item.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItemConditions
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getPluralsDays
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MarathonStartedConditionsViewHolder(itemView: View): BaseViewHolder<Any>(itemView) {
    private var membersView:TextView?=null
    private var durationView: TextView?=null
    private var endDateView: TextView?=null
    /**
     * Month names follow the locale built from getLanguageCode(), so the written month matches the
     * app language.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

    fun bind(item:MarathonStartedItemConditions){
        membersView=itemView.findViewById(R.id.members)
        membersView?.text=item.members.toString()

        durationView=itemView.findViewById(R.id.duration)
        // A null duration is shown as 0, and that same number picks the plural resource for the
        // day word.
        durationView?.text=(item.duration?:0).toString()+" "+itemView.context.getString(getPluralsDays(item.duration?:0))

        endDateView=itemView.findViewById(R.id.completion)
        // end is in seconds, so it is multiplied by 1000 for Date; a null end shows the epoch
        // start.
        endDateView?.text= formatter.format(Date((item.end?:0L)*1000))
    }
}
