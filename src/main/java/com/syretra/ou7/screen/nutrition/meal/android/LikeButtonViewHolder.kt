/*
 * Binds a pair of like buttons from the caller's current liked flag. Tapping like_it reports the
 * opposite state, so liked=false sends onLikeClick(true), and that button is hidden once liked is
 * true.
 */
package com.syretra.ou7.screen.nutrition.meal.android

import android.view.View
import android.widget.Button
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder

class LikeButtonViewHolder(itemView: View, private val onDayMealLikeClickListener: OnDayMealLikeClickListener): BaseViewHolder<List<*>>(itemView){
    private var youLikeIt: Button? = null
    private var likeIt: Button? = null

    fun bind(liked: Boolean) {
        youLikeIt = itemView.findViewById(R.id.you_like_it)
        youLikeIt?.setOnClickListener {

        }

        likeIt = itemView.findViewById(R.id.like_it)
        likeIt?.setOnClickListener {
            onDayMealLikeClickListener.onLikeClick(!liked)
        }

        likeIt?.visibility = if (liked) View.GONE else View.VISIBLE
    }
}
