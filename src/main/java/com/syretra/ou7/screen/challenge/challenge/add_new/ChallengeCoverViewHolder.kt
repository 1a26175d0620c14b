/*
 * Binds one challenge cover in a list cell: the cover image is loaded from its URL with an
 * animated loading drawable shown meanwhile, and the checkbox mirrors the item's isSelected flag.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeCovers
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ChallengeCoverViewHolder(itemView: View) : BaseViewHolder<ChallengeCovers>(itemView) {

    private var image: ImageView? = null
    private var select: CheckBox? = null

    override fun bind(item: ChallengeCovers, position: Int) {
        // Views are looked up again on every bind instead of being cached once.
        select = itemView.findViewById(R.id.select)
        image = itemView.findViewById(R.id.image)

        image?.apply { addImageToView(item.url, this, R.drawable.ic_logo_loading_animated, null, 160)}
        select?.isChecked = item.isSelected
    }

}
