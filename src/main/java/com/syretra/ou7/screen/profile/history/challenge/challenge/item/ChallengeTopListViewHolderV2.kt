/*
 * Binds one ranked challenge participant to a list row. The row shows the full name, place, result
 * with its unit text, a verified mark, a cup for the top three places, and an avatar with
 * initials. The place and cup rely on the position set by the repository's ranking step.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView

class ChallengeTopListViewHolderV2(itemView: View) :
    BaseViewHolder<UserBasicInformation>(itemView) {

    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var plase: TextView? = null
    private var name: TextView? = null
    private var placeImage: ImageView? = null
    private var result: TextView? = null
    private var confirmed: ImageView? = null

    override fun bind(item: UserBasicInformation, position: Int) {

        // Views are looked up on every bind rather than once, so the fields only hold the current
        // row's references.
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)
        plase = itemView.findViewById(R.id.place)
        name = itemView.findViewById(R.id.name)
        placeImage = itemView.findViewById(R.id.member_place)
        result = itemView.findViewById(R.id.result)

        // Missing name parts become empty strings, so a user with neither shows a single space.
        name?.text = "${item.name ?: ""} ${item.surname ?: ""}"
        // Position is zero-based, so index 0 reads as place 1, and a null position shows 0.
        plase?.text = "${item.position?.plus(1) ?: 0} ${itemView.resources.getString(R.string.place)}"

        val type = item.resultType

        // getResultDescString yields a string resource id, which is resolved here and appended
        // after the value.
        result?.text = "${item.getResultString()} ${itemView.resources.getString(item.getResultDescString())}"

        confirmed = itemView.findViewById(R.id.confirmed)

        if (item.verified == true) {
            confirmed?.visibility = View.VISIBLE
        } else {
            confirmed?.visibility = View.GONE
        }

        // Only positions 0, 1 and 2 get a cup. The else branch hides the image, which also clears
        // a cup left over from a recycled row.
        when(item.position) {
            0 -> {
                placeImage?.setImageDrawable(ContextCompat.getDrawable(itemView.context,R.drawable.ic_cup_1))
                placeImage?.visibility = View.VISIBLE
            }
            1 -> {
                placeImage?.setImageDrawable(ContextCompat.getDrawable(itemView.context,R.drawable.ic_cup_2))
                placeImage?.visibility = View.VISIBLE
            }
            2 -> {
                placeImage?.setImageDrawable(ContextCompat.getDrawable(itemView.context,R.drawable.ic_cup_3))
                placeImage?.visibility = View.VISIBLE
            }
            else -> placeImage?.visibility = View.GONE
        }

        // Initials come from the first character of each name part; a name and surname starting
        // with A and L give AL.
        userAvatarName?.text = "${item.name?.firstOrNull() ?: ""}${item.surname?.firstOrNull() ?: ""}"

        userAvatar?.let { imageView ->

            item.let {
                // Without an avatar the image view is hidden, while the initials text is set in
                // either case.
                if (it.avatar != null) {
                    it.avatar?.let { it1 -> addImageToView(it1, imageView) }
                    imageView.visibility = View.VISIBLE
                } else {
                    imageView.visibility = View.GONE
                }
            }

        }


    }

}
