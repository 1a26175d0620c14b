/*
 * Fills one activity-statistic row of another user's profile list with a label taken from a string
 * resource id, a value whose text size depends on its length, and an icon drawable taken from a
 * resource id.
 */
package com.syretra.ou7.screen.profile.other.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.screen.base.BaseViewHolder

class OtherUserProfileDataViewHolder(itemView: View): BaseViewHolder<UserActivityData>(itemView) {
    private var name: TextView? = null
    private var image: ImageView? = null
    private var data: TextView? = null

    override fun bind(item: UserActivityData, position: Int) {
        name = itemView.findViewById(R.id.name)
        // If item.name is not a valid string resource id, getString throws and the label is left
        // empty.
        name?.text = try {
            itemView.resources.getString(item.name)
        } catch (e: Exception) {
            ""
        }

        data = itemView.findViewById(R.id.data)
        data?.text = item.data

        // Values under six characters, with null counted as zero, get 30f, so "1234" shows at 30f
        // and "12:45:00" at 20f.
        data?.textSize = if ((item.data ?: "").length < 6) 30f else 20f

        image = itemView.findViewById(R.id.image)
        image?.setImageDrawable(ContextCompat.getDrawable(itemView.context, item.image))
    }
}
