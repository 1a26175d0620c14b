/*
 * Puts one complaint reason's text into the row, looking up the text view again on each bind.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeComplainReason
import com.syretra.ou7.screen.base.BaseViewHolder

class ChallengeComplainViewHolderV2(itemView: View) :
    BaseViewHolder<ChallengeComplainReason>(itemView) {
    private var text: TextView? = null

    override fun bind(item: ChallengeComplainReason, position: Int) {
        text = itemView.findViewById(R.id.text)
        text?.text = item.text
    }
}
