/*
 * Renders one challenge history row. On every bind it looks up the logo, name, period and
 * description views in the row and loads the first cover image with an animated loading
 * placeholder. It hides the period or description line when there is nothing to show.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ChallengeHistoryViewHolder(itemView: View) : BaseViewHolder<ChallengeItems>(itemView) {

    private var logo: ImageView? = null
    private var name: TextView? = null
    private var time: TextView? = null
    private var norm: TextView? = null

    override fun bind(item: ChallengeItems, position: Int) {
        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)
        norm = itemView.findViewById(R.id.norm)

        logo = itemView.findViewById(R.id.logo)
        logo?.let {
            addImageToView(
                item.covers.firstOrNull()?.url,
                it,
                R.drawable.ic_logo_loading_animated
            )
        }

        norm?.text = item.description

        // The description is hidden when it is null, empty or only whitespace, but the period is
        // hidden only when it is null or empty, so a period made of spaces stays visible.
        if (item.description.isNullOrBlank())
            norm?.visibility = View.GONE
        else
            norm?.visibility = View.VISIBLE

        time?.text = item.periodInString

        if (item.periodInString.isNullOrEmpty())
            time?.visibility = View.GONE
        else
            time?.visibility = View.VISIBLE

        name?.text = item.name
    }
}
