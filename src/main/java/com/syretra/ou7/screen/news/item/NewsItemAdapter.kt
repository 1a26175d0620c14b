/*
 * Feeds the body elements of one news article to a RecyclerView, choosing a layout for each
 * element type and setting each row's top margin. getItemViewType returns a layout resource id,
 * and onCreateViewHolder inflates that id directly. Before any bind changes it, the layout's own
 * top margin is cached per view type so the first row can get it back. Every row is bound by
 * NewsItemViewHolder, which gets the like listener and the like flag as they stand when the holder
 * is created.
 */
package com.syretra.ou7.screen.news.item

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.news.NewsBody
import com.syretra.ou7.models.news.NewsType
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder

class NewsItemAdapter(var onClick: NewsLiked): BaseRecyclerAdapter<NewsBody, BaseViewHolder<NewsBody>>() {

    /**
     * Read only in onCreateViewHolder, so changing it later does not reach holders that already
     * exist and are being recycled.
     */
    var like = false

    /**
     * Keyed by layout resource id; holds the top margin from the layout XML, recorded right after
     * inflation.
     */
    private val layoutTopMargins = HashMap<Int, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsBody> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        layoutTopMargins[viewType] = (view.layoutParams as RecyclerView.LayoutParams).topMargin
        return NewsItemViewHolder(view, onClick, like)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<NewsBody>, position: Int) {
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        if (position > 0) {
            params.topMargin =
                    when {
                        // Image rows always get spacing_normal. Other rows depend on the element
                        // before them: after a TITLE, default_inner_padding; after a FOOTER,
                        // toolbar_elevation_none; otherwise spacing_normal. For example, TEXT
                        // right after TITLE gets default_inner_padding.
                        itemList[position].getType() == NewsType.IMAGE ||
                                itemList[position].getType() == NewsType.IMAGE_H ||
                                itemList[position].getType() == NewsType.IMAGE_V ||
                                itemList[position].getType() == NewsType.DOUBLE_IMAGE ->
                            holder.itemView.resources.getDimensionPixelSize(R.dimen.spacing_normal)
                        itemList[position - 1].getType() == NewsType.TITLE ->
                            holder.itemView.resources.getDimensionPixelSize(R.dimen.default_inner_padding)
                        itemList[position - 1].getType() == NewsType.FOOTER ->
                            holder.itemView.resources.getDimensionPixelSize(R.dimen.toolbar_elevation_none)
                        else ->
                            holder.itemView.resources.getDimensionPixelSize(R.dimen.spacing_normal)
                    }
        } else {
            // Recycled holders may carry a margin set at another position, so row 0 gets back the
            // cached layout margin, or keeps its current one if none was cached.
            params.topMargin = layoutTopMargins[holder.itemViewType] ?: params.topMargin
        }
        holder.itemView.layoutParams = params
        holder.bind(item = itemList[position], position = position)
    }

    override fun getItemViewType(position: Int): Int {
        // IMAGE and IMAGE_H share the horizontal layout; the when covers every NewsType, so it
        // needs no else branch.
        return when (itemList[position].getType()) {
            NewsType.TEXT           -> R.layout.item_news_text
            NewsType.VIDEO          -> R.layout.item_news_video
            NewsType.IMAGE,
            NewsType.IMAGE_H        -> R.layout.item_news_image_horizontal
            NewsType.IMAGE_V        -> R.layout.item_news_image_vertical
            NewsType.DOUBLE_IMAGE   -> R.layout.item_news_image_double
            NewsType.TITLE          -> R.layout.item_news_title
            NewsType.QUOTE          -> R.layout.item_news_quote
            NewsType.FOOTER         -> R.layout.item_news_footer
        }
    }
}
