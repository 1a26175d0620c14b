/*
 * Holds one calendar row of a started marathon list, adding nothing beyond what BaseViewHolder
 * does.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonStartedCalendarViewHolder(itemView:View):BaseViewHolder<MarathonStartedItem>(itemView) {
}
