/*
 * Shows an achievement's name in a list row: each bind looks the title view up again and sets its
 * text to the item's name.
 */
package com.syretra.ou7.screen.profile.achievement.list

import android.view.View
import android.widget.TextView

import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewHolder

class UserProfileAchievementTitleViewHolder(itemView: View) :
    BaseViewHolder<UserProfileAchievement>(itemView) {

    var title: TextView? = null

    override fun bind(item: UserProfileAchievement, position: Int) {
        title = itemView.findViewById(R.id.title)
        title?.text = item.name
    }
}
