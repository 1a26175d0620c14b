/*
 * Binds one row of a marathon leaderboard from a UserBasicInformation. The row shows the user's
 * name, place, result with its points word, a verified mark, a cup for top places, and an avatar
 * with initials. Each bind call looks up the views again and sets them from the item passed in.
 * The signed-in user's row is found by matching the id against App.prefs.userID and gets a visible
 * background line with medium side margins.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getPluralsPoints

class MarathonStartedLadderViewHolder(itemView: View) : BaseViewHolder<MarathonStartedItem>(itemView) {

    private var lineBg: View? = null

    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var name: TextView? = null
    private var plase: TextView? = null
    private var placeImage: ImageView? = null
    private var result: TextView? = null
    private var resultDesc: TextView? = null
    private var confirmed: ImageView? = null


    /**
     * Both branches of each visibility check set a state, so a row bound first for one user and
     * then for another keeps no highlight, cup or avatar state from the first.
     */
    fun bind(item: UserBasicInformation) {
        lineBg = itemView.findViewById(R.id.line_bg)
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)
        name = itemView.findViewById(R.id.name)
        plase = itemView.findViewById(R.id.place)
        placeImage = itemView.findViewById(R.id.member_place)
        result = itemView.findViewById(R.id.result)
        resultDesc = itemView.findViewById(R.id.result_desc)


        // For the signed-in user, the left and right margins come from margin_medium and the top
        // and bottom are zero. The params are assigned back so the view applies the changed
        // margins.
        if (item.id == App.prefs.userID) {
            lineBg?.visibility = View.VISIBLE
            val lp: ConstraintLayout.LayoutParams? =
                lineBg?.layoutParams as? ConstraintLayout.LayoutParams
            lp?.setMargins(
                itemView.resources.getDimension(R.dimen.margin_medium).toInt(),
                0,
                itemView.resources.getDimension(R.dimen.margin_medium).toInt(),
                0
            )
            lineBg?.layoutParams = lp
        } else {
            // For every other user the margins go back to zero and the line is hidden, which
            // undoes a highlight set by an earlier bind.
            val lp: ConstraintLayout.LayoutParams? =
                lineBg?.layoutParams as? ConstraintLayout.LayoutParams
            lp?.setMargins(0, 0, 0, 0)
            lineBg?.layoutParams = lp
            lineBg?.visibility = View.GONE

        }



        // A missing part becomes empty text, so a null name with surname "Smith" gives " Smith"
        // with the leading space kept.
        name?.text = "${item.name ?: ""} ${item.surname ?: ""}"
        plase?.text = "${item.place} ${itemView.context.getString(R.string.place)}"
        result?.text = item.getResultString() ?: ""
        // The result is truncated to Int, or passed as null when it is missing. getPluralsPoints
        // returns the string resource id used for the points word.
        resultDesc?.text = itemView.resources.getString(getPluralsPoints(item.result?.toInt()))

        confirmed = itemView.findViewById(R.id.confirmed)
        confirmed?.visibility = if (item.verified) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Places 1 to 3 each get their own cup, and places 4 to 10 share ic_cup, so place 7 shows
        // it. Any other value, such as 0 or 11, hides the image.
        when (item.place) {
            1 -> {
                placeImage?.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_cup_1
                    )
                )
                placeImage?.visibility = View.VISIBLE
            }
            2 -> {
                placeImage?.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_cup_2
                    )
                )
                placeImage?.visibility = View.VISIBLE
            }
            3 -> {
                placeImage?.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_cup_3
                    )
                )
                placeImage?.visibility = View.VISIBLE
            }
            in 4..10 -> {
                placeImage?.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_cup)
                )
                placeImage?.visibility = View.VISIBLE
            }
            else -> {
                placeImage?.visibility = View.GONE
            }
        }

        // The initials are the first characters of name and surname, so "Anna" and "Smith" give
        // "AS". getOrNull keeps an empty or null part from throwing and adds nothing for it.
        userAvatarName?.text = "${item.name?.getOrNull(0) ?: ""}${item.surname?.getOrNull(0) ?: ""}"
        val avatar: String? = item.avatar
        // The avatar is loaded at width 50 only when a URL string exists; otherwise the image view
        // is hidden.
        if (avatar != null) {
            userAvatar?.let { addImageToView(avatar, it, width = 50) }
            userAvatar?.visibility = View.VISIBLE
        } else {
            userAvatar?.visibility = View.GONE
        }
    }
}
