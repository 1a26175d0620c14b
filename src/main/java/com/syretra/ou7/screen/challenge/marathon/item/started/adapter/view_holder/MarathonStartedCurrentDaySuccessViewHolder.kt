/*
 * Shows the points earned on the current day as a number followed by its word, for example 5 and
 * then the resource that getPluralsPoints(5) picks. The text view is found once in init.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendar
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getPluralsPoints

class MarathonStartedCurrentDaySuccessViewHolder(itemView: View):BaseViewHolder<MarathonStartedItem>(itemView) {
    private var description : TextView?=null

    init {
        description= itemView.findViewById<TextView>(R.id.type_name)
    }

    fun bind(item: MarathonCalendar){
            description?.text = "${item.user.points} " + itemView.resources.getString(
                getPluralsPoints(
                    item.user.points
                )
            )
    }
}
