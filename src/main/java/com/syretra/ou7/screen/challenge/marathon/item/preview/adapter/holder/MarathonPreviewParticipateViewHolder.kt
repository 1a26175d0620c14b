/*
 * Binds the share and participate buttons of a marathon preview and sends their clicks to the
 * listener given at construction. The isActive flag decides which of the two buttons shows, and
 * exactly one is visible after each bind.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.Button
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonParticipateClickListener

class MarathonPreviewParticipateViewHolder(itemView: View, var onParticipateClickListener: MarathonParticipateClickListener) :
    BaseViewHolder<Any>(itemView) {

    var shareButton: Button? = null
    var applyButton: Button? = null

    fun bind(isActive: Boolean) {
        shareButton = itemView.findViewById(R.id.share)
        applyButton = itemView.findViewById(R.id.participate)

        shareButton?.setOnClickListener {
            onParticipateClickListener.onShareClick()
        }
        applyButton?.setOnClickListener {
            onParticipateClickListener.onParticipateClick()
        }

        // true shows share and hides participate, and false does the reverse. Click listeners are
        // set again on every bind, replacing the earlier ones.
        shareButton?.visibility = if (isActive) View.VISIBLE else View.GONE
        applyButton?.visibility = if (isActive) View.GONE else View.VISIBLE

    }

}
