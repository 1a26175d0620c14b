/*
 * Fills one leaderboard row from a UserBasicInformation: full name, place text, result with its
 * plural points label, verified badge, initials and avatar image. Each bind looks up its views
 * again and then sets every field. The current user's row is found by comparing the item id with
 * the stored user ID. That row gets a visible background line inset by margin_medium on both
 * sides.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users.adapters.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getPluralsPoints

class MarathonUserViewHolder(itemView: View) : BaseViewHolder<MarathonStartedItemLadder>(itemView) {
    private var plase: TextView? = null
    private var name: TextView? = null
    private var result: TextView? = null
    private var resultDesc: TextView? = null
    private var userAvatar: ImageView? = null
    private var userAvatarName: TextView? = null
    private var lineBg: View? = null
    private var placeImage: ImageView? = null
    private var confirmed: ImageView? = null

    fun bind(item: UserBasicInformation) {
        lineBg = itemView.findViewById(R.id.line_bg)
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)
        name = itemView.findViewById(R.id.name)
        plase = itemView.findViewById(R.id.place)
        placeImage = itemView.findViewById(R.id.member_place)
        result = itemView.findViewById(R.id.result)
        resultDesc = itemView.findViewById(R.id.result_desc)

        if (item.id == App.prefs.userID) {
            lineBg?.visibility = View.VISIBLE
            val params = lineBg?.layoutParams as? ConstraintLayout.LayoutParams
            params?.setMargins(
                    itemView.resources.getDimension(R.dimen.margin_medium).toInt(),
                    0,
                    itemView.resources.getDimension(R.dimen.margin_medium).toInt(),
                    0
            )
            lineBg?.layoutParams = params
        } else {
            val params = lineBg?.layoutParams as? ConstraintLayout.LayoutParams
            params?.setMargins(
                    0,
                    0,
                    0,
                    0
            )
            lineBg?.layoutParams = params
            lineBg?.visibility = View.GONE
        }

        // Null name parts become empty strings, so a user with only a name shows it followed by a
        // space rather than the word null.
        name?.text = "${item.name ?: ""} ${item.surname ?: ""}"
        plase?.text = "${item.place} ${itemView.context.getString(R.string.place)}"
        result?.text = item.getResultString() ?: ""
        // getPluralsPoints picks the string resource for the count; a null result is passed to it
        // as null.
        resultDesc?.text = itemView.resources.getString(getPluralsPoints(item.result?.toInt()))
        confirmed = itemView.findViewById(R.id.confirmed)

        confirmed?.visibility = if (item.verified) View.VISIBLE
        else View.GONE

        placeImage?.visibility = View.GONE

        // Initials come from the first character of each part: name Anna and surname Lee give AL,
        // and an empty or null part adds nothing.
        userAvatarName?.text =
            "${item.name?.firstOrNull()?.toString() ?: ""}${item.surname?.firstOrNull()?.toString() ?: ""}"

        // Without an avatar URL the image view is hidden, so an image loaded for a previous user
        // does not show.
        item.avatar?.let { avatarUrl ->
            userAvatar?.let { addImageToView(avatarUrl, it) }
            userAvatar?.visibility = View.VISIBLE
        } ?: run {
            userAvatar?.visibility = View.GONE
        }
    }
}
