/*
 * Binds the header row of another user's profile: the name and surname on two lines, a verified
 * badge, and an avatar with initials text. Views are looked up on each bind and kept in the
 * fields.
 */
package com.syretra.ou7.screen.profile.other.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.user.User
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class OtherUserProfileInfoViewHolder(itemView: View): BaseViewHolder<User>(itemView) {
    private var image: ImageView? = null
    private var name: TextView? = null
    private var firstTitle: TextView? = null
    private var first: TextView? = null
    private var secondTitle: TextView? = null
    private var second: TextView? = null
    private var confirmed: ImageView? = null
    private var userAvatar: ImageView? = null
    private var userAvatarName: TextView? = null

    override fun bind(item: User, position: Int) {
        name = itemView.findViewById(R.id.name)
        firstTitle = itemView.findViewById(R.id.first_title)
        first = itemView.findViewById(R.id.first)
        secondTitle = itemView.findViewById(R.id.second_title)
        second = itemView.findViewById(R.id.second)
        confirmed = itemView.findViewById(R.id.confirmed)
        userAvatar = itemView.findViewById(R.id.user_avatar)
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)

        // A null name or surname becomes empty, so a user with only a surname shows an empty first
        // line.
        name?.text = (item.name ?: "") + "\n" + (item.surname ?: "")

        // GONE rather than INVISIBLE, so the badge frees its space when the user is not verified.
        confirmed?.visibility = if (item.verified) View.VISIBLE else View.GONE

        // Nothing avatar-related is set when the layout has no user_avatar view. When it does, the
        // initials are set whether or not an image follows.
        userAvatar?.let { userAvatarView ->
            userAvatarName?.text = item.getInitials()
            item.avatar?.let {
                addImageToView(it, userAvatarView)
                userAvatarView.visibility = View.VISIBLE
            } ?: kotlin.run {
                userAvatarView.visibility = View.GONE
            }
        }


    }
}
