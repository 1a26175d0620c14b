/*
 * Binds one entry of the challenge member list. An entry with id -1 is drawn as an add button with
 * the add icon and label, and the member view is hidden. Any other entry shows the member view and
 * full name, plus either the avatar image or, when there is no avatar, the initials text with the
 * image hidden.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ChallengeMemberViewHolder(itemView: View) : BaseViewHolder<UserBasicInformation>(itemView) {

    private var name: TextView? = null
    private var image: ImageView? = null
    private var userFio: TextView? = null
    private var memberView: View? = null

    override fun bind(item: UserBasicInformation, position: Int) {
        name = itemView.findViewById(R.id.name)
        image = itemView.findViewById(R.id.member)
        userFio = itemView.findViewById(R.id.member_name)
        memberView = itemView.findViewById(R.id.member_view)

        // An id of -1 marks the "add" entry rather than a real member
        if (item.id == -1) {
            name?.text = itemView.resources.getString(R.string.add)
            image?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_add))
            image?.visibility = View.VISIBLE
            memberView?.visibility = View.GONE

        } else {

            memberView?.visibility = View.VISIBLE

            // Missing name parts become empty strings, so a user with only a surname shows a
            // leading space.
            name?.text = "${item.name ?: ""} ${item.surname ?: ""}"

            // Each branch sets image visibility itself, because a recycled view may carry the
            // state of a previous entry.
            if (item.avatar != null) {
                image?.visibility = View.VISIBLE
                image?.apply {
                    addImageToView(item.avatar, this, width = 46)}

            } else {
                image?.visibility = View.GONE
                userFio?.text = item.getInitials()
            }
        }
    }
}
