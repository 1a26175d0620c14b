/*
 * Binds one article body element to its row, using the element type to pick which views to look up
 * and fill. Image elements load their paths through addImageToView. Text-like elements and the
 * footer source are parsed as HTML and made clickable. The footer also has a like button that
 * hides itself and reports through the NewsLiked listener. Views are looked up again on every
 * bind, so the fields only hold the most recent lookup.
 */
package com.syretra.ou7.screen.news.item

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.news.NewsBody
import com.syretra.ou7.models.news.NewsType
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

/**
 * like is fixed for the life of the holder, taken from the adapter's flag when the holder was
 * created.
 */
class NewsItemViewHolder(itemView: View, private var onLike: NewsLiked, private var like: Boolean): BaseViewHolder<NewsBody>(itemView) {
    private var image       : ImageView?    = null
    private var secondImage : ImageView?    = null
    private var text        : TextView?     = null
    private var sourceTitle : TextView?     = null
    private var source      : TextView?     = null
    private var likeIt      : Button?       = null

    override fun bind(item: NewsBody, position: Int) {
        when (item.getType()) {
            // IMAGE_V and IMAGE_H use different layouts, but both expose the image as R.id.image.
            NewsType.IMAGE_V,
            NewsType.IMAGE_H -> {
                image = itemView.findViewById(R.id.image)
                image?.let { addImageToView(item.image?.path, it) }
            }
            NewsType.DOUBLE_IMAGE -> {
                image = itemView.findViewById(R.id.image_one)
                secondImage = itemView.findViewById(R.id.image_two)
                image?.let { addImageToView(item.image?.path, it) }
                // The second path is the string set by NewsItemRepository when it merged two tall
                // images.
                secondImage?.let { addImageToView(item.secondImage, it) }
            }
            NewsType.FOOTER -> {
                sourceTitle = itemView.findViewById(R.id.source_title)
                likeIt = itemView.findViewById(R.id.like_it)
                // The button is shown unless the item is already liked. A click hides it at once
                // and reports only true, so a like cannot be undone from here.
                likeIt?.visibility = if (like) View.GONE else View.VISIBLE
                likeIt?.setOnClickListener {
                    likeIt?.visibility = View.GONE
                    onLike.onLike(true)
                }
                source = itemView.findViewById(R.id.source)
                source?.let {
                    if (item.text != null) {
                        item.text?.let { it1 ->
                            it.text =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // FROM_HTML_MODE_LEGACY on API 24 and up keeps the parsing
                                        // of the older one-argument call used below that level.
                                        Html.fromHtml(it1, Html.FROM_HTML_MODE_LEGACY)
                                    } else {
                                        @Suppress("DEPRECATION")
                                        Html.fromHtml(it1)
                                    }
                            // LinkMovementMethod lets the user tap links in the parsed source.
                            it.movementMethod = LinkMovementMethod.getInstance()
                        }
                    } else {
                        // With no source text, both the heading and the source view are hidden.
                        sourceTitle?.visibility = View.GONE
                        it.visibility = View.GONE
                    }
                }

            }
            NewsType.IMAGE -> {
                image = itemView.findViewById(R.id.image)
                image?.let { addImageToView(item.image?.path, it) }
            }
            else -> {
                // TEXT, VIDEO, TITLE and QUOTE all end up here and fill R.id.text. Null text
                // becomes an empty string. The trim drops the trailing newlines that Html.fromHtml
                // adds after block elements.
                text = itemView.findViewById(R.id.text)
                text?.let {
                    it.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(item.text ?: "", Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(item.text ?: "")
                    }.trim()
                    it.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
    }
}
