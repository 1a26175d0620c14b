/*
 * Fills one sponsor card with its image, subtitle and title, looking up the card's views on each
 * bind.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonSponsorV2
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class MarathonPreviewSponsorViewHolder(itemView: View) : BaseViewHolder<MarathonSponsorV2>(itemView) {

  private var image: ImageView? = null
  private var description: TextView? = null
  private var name: TextView? = null

  override fun bind(sponsor: MarathonSponsorV2, position: Int) {
    image = itemView.findViewById(R.id.image)
    description = itemView.findViewById(R.id.description)
    name = itemView.findViewById(R.id.name)

    // The image load is skipped if the layout has no view with this id; the loader is given a
    // width of 80.
    image?.let { addImageToView(sponsor.image, it, width = 80) }
    description?.text = sponsor.subtitle
    name?.text = sponsor.title
  }
}
