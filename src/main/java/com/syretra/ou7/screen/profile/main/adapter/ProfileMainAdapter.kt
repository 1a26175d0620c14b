/*
 * Drives a profile screen with exactly four rows: user info, achievements, activity data and
 * history links, in that order. Rows 0 and 3 use their layout resource IDs as view types, and rows
 * 1 and 2 use the small ACHIEVEMENT and DATA constants. onCreateViewHolder maps each type to a
 * holder and wraps the nullable ProfileInterface in the listener interface that row expects. Each
 * data property's setter refreshes only its own row. When the listener is null, every forwarded
 * click does nothing.
 */
package com.syretra.ou7.screen.profile.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.main.ProfileInterface
import com.syretra.ou7.screen.profile.other.adapter.holders.UserProfileHistoryViewHolder
import com.syretra.ou7.screen.profile.other.listeners.OnAchievementClickListener
import com.syretra.ou7.screen.profile.other.listeners.OnProfileHistoryClickListener

class ProfileMainAdapter(var listener: ProfileInterface?) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {
    /**
     * These view-type constants must not equal the two layout IDs that are also returned as view
     * types, or two rows would get the same holder.
     */
    private val ACHIEVEMENT = 1
    private val DATA = 2

    var profileInfo: User? = null
    set(value) {
        field = value
        // Profile info always lives in row 0, so only that row is rebound.
        notifyItemChanged(0)
    }

    var listAchievement: List<UserProfileAchievement> = emptyList()
    set(value) {
        field = value
        // Row 1 is the achievements row.
        notifyItemChanged(1)
    }

    var listData: List<UserActivityData> = emptyList()
    set(value) {
        field = value
        // Row 2 is the activity data row.
        notifyItemChanged(2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // When the view type is itself a layout ID, it can be passed straight to inflate.
        return if (viewType == R.layout.item_profile_main_info) {
            val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ProfileMainInfoViewHolder(itemView, listener)
        } else if (viewType == R.layout.item_profile_history) {
            val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            // This local value shadows the adapter's listener property, so the labelled
            // this@ProfileMainAdapter is needed to reach the real listener.
            val listener = object : OnProfileHistoryClickListener {
                override fun onTrainingClick() {
                    this@ProfileMainAdapter.listener?.onTrainingClick()
                }

                override fun onChallengeClick() {
                    this@ProfileMainAdapter.listener?.onChallengeClick()
                }

                override fun onSettingClick() {
                    this@ProfileMainAdapter.listener?.onSettingClick()
                }
            }
            UserProfileHistoryViewHolder(itemView, listener)
        } else if (viewType == ACHIEVEMENT) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_achievement_data_list, parent, false)
            val listener = object : OnAchievementClickListener {
                override fun onItemClick(position: Int) {
                    // The position is the index inside the achievements row's shortened list.
                    this@ProfileMainAdapter.listener?.onAchievementClick(position)
                }

                override fun onMoreClick() {
                    this@ProfileMainAdapter.listener?.onMoreAchievementClick()
                }
            }
            OtherUserAchievedViewHolder(itemView, listener)
        } else if (viewType == DATA) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_horizontal_list_with_title, parent, false)
            OtherUserDataViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_horizontal_list_with_title, parent, false)
            OtherUserDataViewHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.item_profile_main_info
            1 -> ACHIEVEMENT
            2 -> DATA
            // Only positions 0 to 3 exist, because getItemCount returns 4.
            3 -> R.layout.item_profile_history
            else -> DATA
        }

    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (position) {
            // When profileInfo is null, row 0 is left unbound. The safe casts skip the bind
            // whenever the holder is not of the expected type.
            0 -> profileInfo?.let { (holder as? ProfileMainInfoViewHolder)?.bind(it, position) }
            1 -> (holder as? OtherUserAchievedViewHolder)?.bind(
                holder.itemView.resources.getString(
                    R.string.achievements
                ), listAchievement
            )
            2 -> (holder as? OtherUserDataViewHolder)?.bind(
                holder.itemView.resources.getString(
                    R.string.activity
                ), listData
            )
            // The history row is bound with an empty string and its row position.
            3 -> (holder as? UserProfileHistoryViewHolder)?.bind("", position)
        }
    }

    override fun getItemCount(): Int {
        // The count is fixed at four, so the achievements and activity rows appear even when their
        // lists are empty.
        return 4
    }
}
