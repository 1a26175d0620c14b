/*
 * Binds a news item by loading its image into the logo view and putting its name in the name view.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ActivityNewsViewHolder(itemView: View) : BaseViewHolder<NewsItem>(itemView) {

    var name: TextView? = null
    var logo: ImageView? = null

    override fun bind(item: NewsItem, position: Int) {

        // Views are found again on each bind because the holder may be recycled for another item.
        logo = itemView.findViewById(R.id.logo)
        logo?.let {
            addImageToView(
                item.image
                , it
            )
        }

        name = itemView.findViewById(R.id.name)
        name?.text = item.name
    }
}
