/*
 * Shows a section heading: item.title is a string resource id that is resolved through the view's
 * context on every bind and written into the title view.
 */
package com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeStartedItem
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadderTitle
import com.syretra.ou7.screen.base.BaseViewHolder

class ChallengeLadderTitleViewHolder(itemView: View) : BaseViewHolder<ChallengeStartedItem> (itemView) {

    private var title: TextView? = null

    fun bind(item: ChallengeStartedItemLadderTitle) {
        title = itemView.findViewById(R.id.title)
        title?.text = itemView.context.getString(item.title)
    }
}
