/*
 * Renders one leaderboard entry: full name, place, result with its description, verified badge, a
 * cup for the top three, initials and avatar. The model's position is 0-based and is shown
 * 1-based. Views are looked up on every bind instead of once at construction. Each optional view
 * is hidden or reset where its data is missing, so a reused holder does not keep the previous
 * user's badge, cup or image.
 */
package com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeStartedItem
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ChallengeTopListViewHolderV2(itemView: View) : BaseViewHolder<ChallengeStartedItem>(itemView) {

    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var plase: TextView? = null
    private var name: TextView? = null
    private var placeImage: ImageView? = null
    private var result: TextView? = null
    private var confirmed: ImageView? = null

    fun bind(item: UserBasicInformation) {
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)
        plase = itemView.findViewById(R.id.place)
        name = itemView.findViewById(R.id.name)
        placeImage = itemView.findViewById(R.id.member_place)
        result = itemView.findViewById(R.id.result)

        // A missing name or surname becomes empty, which leaves only the separating space.
        name?.text = "${item.name ?: ""} ${item.surname ?: ""}"
        // Position 0 shows "1" and position 4 shows "5", each followed by the place word; a null
        // position shows 0.
        plase?.text = "${item.position?.plus(1) ?: 0} ${itemView.resources.getString(R.string.place)}"
        // getResultDescString() is used as a string resource id and resolved through the view's
        // resources.
        if(item.resultType == 0){
            result?.text = "${item.getResultString()} ${itemView.resources.getString(item.getResultDescString())}"
        }else{
            result?.text = "${item.getResultString()} ${itemView.resources.getString(item.getResultDescString())}"
        }

        confirmed = itemView.findViewById(R.id.confirmed)

        confirmed?.visibility = if (item.verified) View.VISIBLE else View.GONE

        // Positions 0, 1 and 2 get the first, second and third cup. Any other position, including
        // null, hides the image.
        when (item.position) {
            0 -> {
                placeImage?.let {
                 it.setImageDrawable(ContextCompat.getDrawable(itemView.context,R.drawable.ic_cup_1))
                    it.visibility = View.VISIBLE
                }
            }
            1 -> {
                placeImage?.let {
                    it.setImageDrawable(ContextCompat.getDrawable(itemView.context,R.drawable.ic_cup_2))
                    it.visibility = View.VISIBLE
                }
            }
            2 -> {
                placeImage?.let {
                    it.setImageDrawable(ContextCompat.getDrawable(itemView.context,R.drawable.ic_cup_3))
                    it.visibility = View.VISIBLE
                }
            }
            else -> {
                placeImage?.visibility = View.GONE
            }
        }

        // Initials are the first character of name and surname, so a name starting with A and a
        // surname starting with B give "AB"; a missing or empty part adds nothing.
        userAvatarName?.text = (item.name?.firstOrNull()?.toString() ?: "") + (item.surname?.firstOrNull()?.toString() ?: "")

        userAvatar?.apply {
            item.avatar?.let {
                // The avatar is loaded into this image view with width 45 passed to
                // addImageToView.
                addImageToView(it, this, width = 45)
            }
            // With no avatar the image view is hidden, so a reused row does not show the previous
            // user's picture.
            visibility = if (item.avatar == null) View.GONE else View.VISIBLE
        }

    }
}
