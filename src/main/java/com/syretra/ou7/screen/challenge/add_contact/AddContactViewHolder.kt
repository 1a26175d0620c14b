/*
 * Fills one contact row from a `UserBasicInformation`: name, phone, initials, verified badge and
 * avatar. It switches between a selection checkbox and an invite button. The invite button runs
 * the `onShareClick` callback supplied at construction.
 */
package com.syretra.ou7.screen.challenge.add_contact

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder

class AddContactViewHolder constructor(itemView: View,
                                       var onShareClick: () -> Unit) : BaseViewHolder<UserBasicInformation>(itemView) {

    private var confirmed: ImageView? = null
    private var name: TextView? = null
    private var phone: TextView? = null
    private var initials: TextView? = null
    private var selectedView: View? = null
    private var selected: CheckBox? = null
    private var invite: Button? = null
    private var image: ImageView? = null

    override fun bind(item: UserBasicInformation, position: Int) {
        // Views are looked up again on every bind, so a recycled row always refers to its own
        // `itemView`.
        confirmed = itemView.findViewById(R.id.confirmed)
        name = itemView.findViewById(R.id.contact_name)
        phone = itemView.findViewById(R.id.contact_phone)
        initials = itemView.findViewById(R.id.contact_initials)
        selectedView = itemView.findViewById(R.id.contact_selected_view)
        selected = itemView.findViewById(R.id.contact_selected)
        // The listener is set on each bind, replacing the previous one, so only the current
        // callback fires.
        invite = itemView.findViewById<Button?>(R.id.invite)?.apply {
            setOnClickListener {
                onShareClick()
            }
        }
        image = itemView.findViewById(R.id.contact_image)

        name?.text = item.name
        phone?.text = item.phone
        initials?.text = item.getInitialsFromName()
        confirmed?.visibility = if (item.verified) View.VISIBLE else View.GONE

        // App users get the checkbox, and the highlight shows when selected; non-users get the
        // invite button.
        if (item.isInApp) {
            selectedView?.isVisible = item.isSelected
            selected?.isVisible = true
            invite?.isVisible = false
        } else {
            selectedView?.isVisible = false
            selected?.isVisible = false
            invite?.isVisible = true
        }

        // Selection overrides the rule above. A selected contact that is not an app user still
        // shows the checkbox and highlight, with invite hidden.
        if (item.isSelected) {
            selectedView?.isVisible = true
            selected?.isVisible = true
            invite?.isVisible = false
        }

        selected?.isChecked = item.isSelected

        // Glide loads the avatar into the image view on every bind.
        image?.let {
            Glide.with(itemView.context)
                .load(item.avatar)
                .into(it)
        }
    }

}
