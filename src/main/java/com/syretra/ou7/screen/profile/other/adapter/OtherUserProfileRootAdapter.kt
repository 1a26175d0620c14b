/*
 * Drives a profile screen with exactly three rows: user info at 0, achievements at 1 and activity
 * data at 2. Each public property setter stores its value and calls notifyItemChanged for its
 * fixed row, so only that row is rebound. getItemViewType maps a position to a view type,
 * onCreateViewHolder maps that type to a holder, and onBindViewHolder casts the holder and binds
 * the current data. These three mappings must stay in step.
 */
package com.syretra.ou7.screen.profile.other.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.other.adapter.holders.OtherUserProfileInfoViewHolder
import com.syretra.ou7.screen.profile.other.listeners.OnAchievementClickListener

class OtherUserProfileRootAdapter(private val onAchievementClickListener: OnAchievementClickListener) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * While this is null, onBindViewHolder skips binding row 0, so the row keeps whatever it
     * showed before.
     */
    var profileInfo: User? = null
        set(value) {
            field = value
            notifyItemChanged(0)
        }

    /**
     * These plain ints act as view types next to the layout resource id that row 0 uses as its
     * type.
     */
    private val DATA = 2
    private val ACHIEVEMENT = 1

    var listAchievement: List<UserProfileAchievement> = listOf()
        set(value) {
            field = value
            notifyItemChanged(1)
        }

    var listData: List<UserActivityData> = listOf()
        set(value) {
            field = value
            notifyItemChanged(2)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            // For row 0 the view type is itself the layout id, so it is inflated straight from
            // viewType.
            R.layout.item_other_user_profile_info -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                OtherUserProfileInfoViewHolder(view)
            }

            ACHIEVEMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_achievement_data_list, parent, false)
                OtherUserAchievedViewHolder(view, onAchievementClickListener)
            }

            DATA -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_horizontal_list_with_title, parent, false)
                OtherUserDataViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_horizontal_list_with_title, parent, false)
                OtherUserDataViewHolder(view)
            }
        }
    }

    /**
     * For example, position 1 returns ACHIEVEMENT (1), so onCreateViewHolder builds an
     * OtherUserAchievedViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.item_other_user_profile_info
            1 -> ACHIEVEMENT
            2 -> DATA
            else -> DATA
        }
    }

    /**
     * Each branch uses an as? cast, so a holder of the wrong type is left unbound instead of
     * throwing.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        if (position == 0) {
            profileInfo?.let {
                (holder as? OtherUserProfileInfoViewHolder)?.bind(it, position)
            }
        } else if (position == 1) {
            (holder as? OtherUserAchievedViewHolder)?.let {
                val achievement =
                    (holder.itemView).resources.getString(R.string.achievements)
                it.bind(achievement, listAchievement)
            }
        } else if (position == 2) {
            (holder as? OtherUserDataViewHolder)?.let {
                val activity =
                    (holder.itemView).resources.getString(R.string.activity)
                it.bind(activity, listData)
            }
        }
    }

    /**
     * The count is always three, even when the lists are empty, because the setters and view types
     * depend on these fixed positions.
     */
    override fun getItemCount(): Int {
        return 3
    }
}
