/*
 * Fills one leaderboard row from a UserBasicInformation: full name, result text, verified badge, a
 * cup or a place number, and an avatar image plus initials. bind looks up every view again on each
 * call and keeps it in a nullable field, so each setter is skipped when the layout lacks that id.
 */
package com.syretra.ou7.screen.challenge.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder

class ChallengeTopListViewHolderV2(itemView: View) : BaseViewHolder<UserBasicInformation>(itemView) {
    private var name: TextView? = null
    private var placeNumber: TextView? = null
    private var placeImage: ImageView? = null
    private var result: TextView? = null
    private var confirmed: ImageView? = null
    private var userAvatar: ImageView? = null
    private var userAvatarName: TextView? = null


    override fun bind(item: UserBasicInformation, position: Int) {

        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)

        name = itemView.findViewById(R.id.name)
        placeNumber = itemView.findViewById(R.id.place_number)
        placeImage = itemView.findViewById(R.id.place_image)
        result = itemView.findViewById(R.id.result)

        name?.text = "${item.name} ${item.surname}"

        // resultDescString is passed to getString as a string resource id, so it must name an
        // existing resource or the lookup throws.
        result?.text = "${item.resultString} ${itemView.resources.getString(item.resultDescString)}"

        confirmed = itemView.findViewById(R.id.confirmed)
        // Only an explicit false hides the badge; a null verified still shows it.
        confirmed?.visibility = if (item.verified == false) View.GONE else View.VISIBLE

        // Cleared first so that a recycled row showing a cup keeps no number from an earlier item.
        placeNumber?.text = ""
        // Positions are zero-based: 0, 1 and 2 get the three cup images.
        when (item.position) {
            0 -> {
                placeImage?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_cup_1))
                placeImage?.visibility = View.VISIBLE
            }
            1 -> {
                placeImage?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_cup_2))
                placeImage?.visibility = View.VISIBLE
            }
            2 -> {
                placeImage?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_cup_3))
                placeImage?.visibility = View.VISIBLE
            }
            else -> {
                placeImage?.visibility = View.GONE
                // Example: position 4 shows 5, and a null position also lands here and shows 0.
                placeNumber?.text = (item.position?.plus(1) ?: 0).toString()
            }
        }

        // Example: name Anna with a null surname gives the initials A.
        userAvatarName?.text = "${item.name?.firstOrNull() ?: ""}${item.surname?.firstOrNull() ?: ""}"
        userAvatar?.let { avatarView ->
            if (item.avatar == null) {
                // With no avatar the view is hidden and Glide is not called.
                avatarView.visibility = View.GONE
            } else {
                // Glide loads the avatar into the view, and the view is then made visible.
                Glide.with(itemView.context).load(item.avatar).into(avatarView)
                avatarView.visibility = View.VISIBLE
            }
        }

    }

}
