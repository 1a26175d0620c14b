/*
 * Binds one news item into a list row. Each bind looks its views up again, loads the item image
 * behind an animated loading placeholder, and fills the name and created-time labels. unbind drops
 * the view references and clears Glide's in-memory image cache.
 */
package com.syretra.ou7.screen.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class NewsViewHolder(itemView: View) : BaseViewHolder<NewsItem>(itemView) {

    var name: TextView? = null
    var time: TextView? = null
    var logo: ImageView? = null

    override fun bind(item: NewsItem, position: Int) {
        logo = itemView.findViewById(R.id.logo)
        logo?.let {
            addImageToView(item.image, it, R.drawable.ic_logo_loading_animated, itemView.context)
        }

        name = itemView.findViewById(R.id.name)
        time = itemView.findViewById(R.id.second)

        name?.apply {
            text = item.name
        }

        time?.apply {
            text = item.getCreatedTime(itemView.context)
        }
    }

    fun unbind() {
        // This clears Glide's whole memory cache for the app context, not just the image shown in
        // this row.
        Glide.get(itemView.context).clearMemory()

        logo = null
        name = null
        time = null
    }
}
