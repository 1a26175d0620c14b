/*
 * Fills an activity-metric row: the label comes from a string resource, the value text gets a font
 * size chosen by its length, and the icon comes from a drawable resource.
 */
package com.syretra.ou7.screen.activity.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.screen.base.BaseViewHolder

class ActivityDataViewHolder(itemView: View) : BaseViewHolder<UserActivityData>(itemView) {

    private var name: TextView? = null

    private var data: TextView? = null

    private var image: ImageView? = null

    override fun bind(item: UserActivityData, position: Int) {
        // Views are looked up again on every bind, and item.name is used as a string resource id,
        // not as literal text.
        name = itemView.findViewById(R.id.name)
        name?.let {
            it.text = itemView.resources.getString(item.name).capitalize()
        }

        data = itemView.findViewById(R.id.data)
        data?.let {
            it.text = item.data
        }
        // Short values such as "1234" (4 characters) get 30sp, while "12 345 m" (8 characters)
        // drops to 20sp so that it fits.
        if (item.data.length < 6) {
            data?.let {
                it.textSize = 30f
            }
        } else {
            data?.let {
                it.textSize = 20f
            }
        }


        image = itemView.findViewById(R.id.image)
        image?.let {
            it.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, item.image)
            )
        }
    }
}
