/*
 * Supplies the grid with two kinds of rows and uses layout ids as view types: entries whose id is
 * -1 become title rows, and all others become achievement cells. Only achievement cells get a
 * click listener, which forwards the tapped position to the listener given at construction.
 */
package com.syretra.ou7.screen.profile.achievement.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.other.adapter.holders.UserProfileAchievementViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class UserAchievementListAdapter(var onClickListener: OnItemClickListener) :
    BaseRecyclerAdapter<UserProfileAchievement, BaseViewHolder<UserProfileAchievement>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<UserProfileAchievement> {
        val viewHolder: BaseViewHolder<UserProfileAchievement>
        // Any view type other than the title layout falls through to the achievement layout.
        if (viewType != R.layout.item_title_radio) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_achieved_big, parent, false)
            val vh = UserProfileAchievementViewHolder(view)
            view.setOnClickListener {
                // The position is read at tap time so it reflects later list changes. NO_POSITION,
                // seen while the holder is detached or awaiting layout, is ignored.
                val position = vh.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onClickListener.onClick(position)
                }
            }
            viewHolder = vh
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_title_radio, parent, false)
            viewHolder = UserProfileAchievementTitleViewHolder(view)
        }
        return viewHolder
    }

    override fun getItemViewType(position: Int): Int = if(itemList[position].id==-1) R.layout.item_title_radio else R.layout.item_user_achieved_big

}
