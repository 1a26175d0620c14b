/*
 * Binds one cover entry by loading its url into the image with Glide and mirroring isSelected in
 * the checkbox.
 */
package com.syretra.ou7.screen.challenge.add_new

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.MarathonCovers
import com.syretra.ou7.screen.base.BaseViewHolder

class ChallengeCoverViewHolder(itemView: View) : BaseViewHolder<MarathonCovers>(itemView) {

    private var select: CheckBox? = null
    private var image: ImageView? = null

    override fun bind(item: MarathonCovers, position: Int) {
        // Views are looked up again on every bind, so these fields only hold the views of the last
        // bound item.
        select = itemView.findViewById(R.id.select)
        image = itemView.findViewById(R.id.image)
        image?.let { Glide.with(itemView.context).load(item.url).into(it) }
        select?.isChecked = item.isSelected
    }
}
