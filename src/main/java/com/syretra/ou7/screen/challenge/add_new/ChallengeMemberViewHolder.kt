/*
 * Binds a member row in one of two forms. An entry with id -1 shows an add label and add icon. Any
 * other user shows the full name, plus either an avatar loaded with Glide or, without one,
 * initials in place of the image.
 */
package com.syretra.ou7.screen.challenge.add_new

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder

class ChallengeMemberViewHolder(itemView: View) : BaseViewHolder<UserBasicInformation>(itemView) {

    private var userFio: TextView? = null
    private var memberView: View? = null
    private var name: TextView? = null
    private var image: ImageView? = null

    override fun bind(item: UserBasicInformation, position: Int) {
        name = itemView.findViewById(R.id.name)
        image = itemView.findViewById(R.id.member)
        userFio = itemView.findViewById(R.id.member_name)
        memberView = itemView.findViewById(R.id.member_view)
        if (item.id == -1) {
            name?.text = itemView.resources.getString(R.string.add)
            image?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_add))
            image?.visibility = View.VISIBLE
            memberView?.visibility = View.GONE
        } else {
            memberView?.visibility = View.VISIBLE
            // A null part becomes an empty string, so name "A" with a null surname shows "A " with
            // a trailing space.
            name?.text = "${item.name ?: ""} ${item.surname ?: ""}"
            if (item.avatar != null) {
                image?.visibility = View.VISIBLE
                Glide.with(itemView.context)
                    .load(item.avatar)
                    .into(image!!)
            } else {
                // Hiding the image leaves the initials text as the placeholder for users without
                // an avatar.
                image?.visibility = View.GONE
                userFio?.text = item.initials
            }
        }
    }
}
