/*
 * Binds a marathon description string to a single text view, hiding the view when the description
 * is null or empty.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonPreviewDescriptionViewHolder(itemView: View) :
    BaseViewHolder<Any>(itemView) {

    private var description: TextView? = null

    fun bind(marathonDescription: String?) {
        // The view is looked up again on every bind instead of being cached once.
        description = itemView.findViewById(R.id.description)
        description?.visibility = if (marathonDescription.isNullOrEmpty()) View.GONE else View.VISIBLE
        description?.text = marathonDescription
    }
}
