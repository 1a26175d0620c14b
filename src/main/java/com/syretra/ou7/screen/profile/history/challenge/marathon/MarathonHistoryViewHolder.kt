/*
 * Fills one marathon history row with the name, period text and description. The cover image is
 * loaded with an animated loading drawable shown as its placeholder.
 */
package com.syretra.ou7.screen.profile.history.challenge.marathon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class MarathonHistoryViewHolder(itemView: View) : BaseViewHolder<Marathon>(itemView) {
    private var name: TextView? = null
    private var time: TextView? = null
    private var norm: TextView? = null
    private var logo: ImageView? = null
    override fun bind(item: Marathon, position: Int) {
        // Views are looked up on every bind rather than once in the constructor, so each rebind
        // repeats these findViewById calls.
        name=itemView.findViewById(R.id.name)
        time=itemView.findViewById(R.id.second)
        norm=itemView.findViewById(R.id.norm)
        logo=itemView.findViewById(R.id.logo)

        logo?.let { itLogo->
            addImageToView(item.cover,itLogo,R.drawable.ic_logo_loading_animated)
        }
        norm?.text=item.description
        time?.text = item.getPeriodInString()
        name?.text = item.name
    }
}
