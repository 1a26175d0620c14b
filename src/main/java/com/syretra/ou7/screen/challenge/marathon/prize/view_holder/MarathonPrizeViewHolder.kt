/*
 * Binds a list item to one text view, showing it only when the item is a non-empty string.
 */
package com.syretra.ou7.screen.challenge.marathon.prize.view_holder

import android.view.View
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonPrizeViewHolder(itemView: View) :
    BaseViewHolder<Any>(itemView) {
    var text: TextView? = null
    override fun bind(item: Any, position: Int) {
        super.bind(item, position)
        text = itemView.findViewById(R.id.text)
        // Non-String items and empty strings both count as absent, so the view collapses and its
        // text becomes empty.
        text?.visibility = if ((item as? String)?.isNotEmpty() == true) View.VISIBLE else View.GONE
        text?.text = item as? String ?: ""
    }
}
