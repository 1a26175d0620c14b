/*
 * Shows a heading row by setting the title TextView to the string resource in the item's nameId,
 * or to the empty_string resource when nameId is null.
 */
package com.syretra.ou7.screen.training.for_you.adapter

import android.view.View
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseViewHolder

class TrainingForYouTitleViewHolder(itemView: View) :
    BaseViewHolder<TrainingListItem>(itemView) {
    var title: TextView? = null

    override fun bind(item: TrainingListItem, position: Int) {
        title = itemView.findViewById(R.id.title)
        title?.text = itemView.resources.getString(item.nameId ?: R.string.empty_string)
    }
}
