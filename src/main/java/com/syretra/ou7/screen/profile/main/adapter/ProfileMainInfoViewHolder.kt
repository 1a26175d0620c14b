/*
 * Fills the profile header from a User: name, surname, a contact line, a verified badge and the
 * avatar with initials. Every view is looked up again on each bind. Tapping the contact line calls
 * the listener's onPhoneClick; nothing happens when the listener is null.
 */
package com.syretra.ou7.screen.profile.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.user.User
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.main.ProfileInterface
import com.syretra.ou7.utils.addImageToView

class ProfileMainInfoViewHolder(itemView: View, var listener: ProfileInterface?) :
    BaseViewHolder<User>(itemView) {

    private var name: TextView? = null
    private var secondName: TextView? = null
    private var phone: TextView? = null

    private var confirmed: ImageView? = null
    private var userAvatar: ImageView? = null
    private var userAvatarName: TextView? = null

    override fun bind(item: User, position: Int) {
        name = itemView.findViewById(R.id.name)
        secondName = itemView.findViewById(R.id.second_name)

        phone = itemView.findViewById(R.id.phone)

        confirmed = itemView.findViewById(R.id.confirmed)

        userAvatar = itemView.findViewById(R.id.user_avatar)
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)

        // A null name or surname is shown as an empty string.
        name?.text = item.name ?: ""
        secondName?.text = item.surname ?: ""
        // Falls back to email when the phone is null or empty. For example, a phone of "" with an
        // email present shows the email.
        phone?.text = if (item.phone.isNullOrEmpty()) {
            item.email
        } else {
            item.phone
        }
        phone?.setOnClickListener {
            listener?.onPhoneClick()
        }

        // The badge shows only for verified users and collapses otherwise.
        confirmed?.visibility = if (item.verified) View.VISIBLE else View.GONE

        // Initials are written only when the avatar view is found, because they are set inside
        // this block.
        userAvatar?.let { userAvatar ->
            userAvatarName?.text = item.getInitials()

            val avatarLink = item.avatar

            avatarLink?.let {
                addImageToView(avatarLink, userAvatar)
            }

            // Only a null link hides the avatar. An empty but non-null link still counts as
            // present.
            userAvatar.visibility =
                if (avatarLink != null) View.VISIBLE else View.GONE
        }
    }
}
