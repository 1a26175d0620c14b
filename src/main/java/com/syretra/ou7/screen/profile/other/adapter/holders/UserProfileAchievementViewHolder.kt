/*
 * Binds one achievement tile by loading item.image into the tile's image view through
 * addImageToView. The row has no text or click handling of its own.
 */
package com.syretra.ou7.screen.profile.other.adapter.holders

import android.view.View
import android.widget.ImageView
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class UserProfileAchievementViewHolder(itemView: View): BaseViewHolder<UserProfileAchievement>(itemView) {
    private var image: ImageView? = null

    override fun bind(item: UserProfileAchievement, position: Int) {
        image = itemView.findViewById(R.id.image_view)
        // Skipped when the layout has no image_view.
        image?.let {
            addImageToView(item.image, it)
        }
    }
}
