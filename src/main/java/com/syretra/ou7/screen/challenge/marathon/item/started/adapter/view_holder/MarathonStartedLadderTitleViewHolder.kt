/*
 * Shows a section title of the ladder in a started marathon.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonStartedItemLadderTitle
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonStartedLadderTitleViewHolder(itemView: View): BaseViewHolder<MarathonStartedItem>(itemView) {
    private var title:TextView?=null

    fun bind(item:MarathonStartedItemLadderTitle){
        title=itemView.findViewById(R.id.title)
        // item.title is a string resource id, read through the view's context; the view is looked
        // up again on each bind.
        title?.text=itemView.context.getString(item.title)
    }
}
