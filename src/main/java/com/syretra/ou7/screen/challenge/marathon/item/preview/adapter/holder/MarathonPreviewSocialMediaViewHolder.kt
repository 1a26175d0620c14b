/*
 * Binds one social-media link row by setting its title text and loading its image through
 * addImageToView. A null item gives an empty title and passes a null image to the loader.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonLinks
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class MarathonPreviewSocialMediaViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {
    var imageView: ImageView? = null
    var nameTextView: TextView? = null
    fun bind(item: MarathonLinks?) {
        imageView = itemView.findViewById(R.id.date_image)
        nameTextView = itemView.findViewById(R.id.title)
        // Also falls back to an empty title when the item exists but its name is null.
        val name = item?.name ?: ""
        val image = item?.image
        nameTextView?.text = name
        imageView?.let { addImageToView(image, it) }
    }
}
