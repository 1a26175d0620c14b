/*
 * Binds one UserBasicInformation row. It fills in the name, phone, initials and avatar, shows a
 * verified mark, and switches between a selection checkbox and an invite button. The visibility
 * blocks in bind run in order, so each later block overrides the earlier ones: active wins over
 * selected, which wins over in-app. Pressing invite only calls the onShareClick lambda passed in.
 */
package com.syretra.ou7.screen.challenge.challenge.add_contact

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class AddContactViewHolder(itemView: View, var onShareClick: () -> Unit) :
    BaseViewHolder<UserBasicInformation>(itemView) {

    private var confirmed: ImageView? = null
    private var image: ImageView? = null
    private var name: TextView? = null
    private var phone: TextView? = null
    private var initials: TextView? = null
    private var selectedView: View? = null
    private var selected: CheckBox? = null
    private var invite: Button? = null

    /**
     * Looks up every view again on each bind and sets a fresh invite click listener each time.
     */
    override fun bind(item: UserBasicInformation, position: Int) {
        confirmed = itemView.findViewById(R.id.confirmed)
        name = itemView.findViewById(R.id.contact_name)
        phone = itemView.findViewById(R.id.contact_phone)
        initials = itemView.findViewById(R.id.contact_initials)
        selectedView = itemView.findViewById(R.id.contact_selected_view)
        selected = itemView.findViewById(R.id.contact_selected)
        invite = itemView.findViewById(R.id.invite)
        invite?.setOnClickListener {
            onShareClick.invoke()
        }
        image = itemView.findViewById(R.id.contact_image)
        image?.let {
            addImageToView(item.avatar, it, width = 46)
            it.visibility = if (item.avatar.isNullOrEmpty()) GONE else VISIBLE
        }

        name?.text = item.name
        phone?.text = item.phone
        initials?.text = item.getInitialsFromName()
        confirmed?.visibility = if (item.verified) VISIBLE else GONE
        // Base case: app users get the checkbox, and everyone else gets the invite button.
        if (item.isInApp) {
            selectedView?.visibility = if (item.isSelected) VISIBLE else GONE
            selected?.visibility = VISIBLE
            invite?.visibility = GONE
        } else {
            selectedView?.visibility = GONE
            selected?.visibility = GONE
            invite?.visibility = VISIBLE
        }
        // Selected overrides the base case. A selected contact that is not in the app still shows
        // the checkbox and hides invite.
        if (item.isSelected) {
            selectedView?.visibility = VISIBLE
            selected?.visibility = VISIBLE
            invite?.visibility = GONE
        }
        selected?.isChecked = item.isSelected
        // Active overrides everything. It forces the checkbox visible and checked even when
        // isSelected is false.
        if (item.isActive) {
            selectedView?.visibility = VISIBLE
            selected?.visibility = VISIBLE
            invite?.visibility = GONE
            selected?.isChecked = true
        }
    }

}
