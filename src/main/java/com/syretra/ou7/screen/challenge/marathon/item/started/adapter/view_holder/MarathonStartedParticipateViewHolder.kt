/*
 * Binds the card that tells the signed-in user whether they take part in a marathon, from a
 * possibly null MarathonV2. The score and active flag are read from data.users with defaults, and
 * the text and icons are chosen from the active flag and rewardType. The avatar and initials come
 * from App.prefs.user, not from the marathon. Taps on the rules button reach onInfoClickListener
 * only for users who are not active.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonNotParticipateClickListener
import com.syretra.ou7.utils.addImageToView
import java.util.Locale

class MarathonStartedParticipateViewHolder(
    itemView: View,
    var onInfoClickListener: MarathonNotParticipateClickListener?
) : BaseViewHolder<MarathonStartedItem>(itemView) {

    var userAvatarContainer: CardView? = null
    var userAvatarName: TextView? = null
    var userAvatar: ImageView? = null
    var memberCheckBox: ImageView? = null
    var arrowImage: ImageView? = null
    var text: TextView? = null
    var score: TextView? = null
    var button: ConstraintLayout? = null

    /**
     * With null data, the score is 0, the user is not active and the reward type is 1. hasStarted
     * is true, because a null date type falls into the else branch.
     */
    fun bind(data: MarathonV2?) {
        val userPoints = data?.users?.score ?: 0
        val isUserActive = data?.users?.isActive ?: false
        val rewardType = data?.rewardType ?: 1
        val hasStarted = when (data?.getDateType()) {
            MarathonDateType.UNTIL_START,
            MarathonDateType.UNTIL_START_TIME -> false
            else -> true
        }

        userAvatarContainer = itemView.findViewById(R.id.user_avatar_container)
        userAvatarName = itemView.findViewById(R.id.user_avatar_name)
        userAvatar = itemView.findViewById(R.id.user_avatar)
        memberCheckBox = itemView.findViewById(R.id.member_check_box)
        arrowImage = itemView.findViewById(R.id.arrow_image)
        text = itemView.findViewById(R.id.text)
        score = itemView.findViewById(R.id.score)
        button = itemView.findViewById<ConstraintLayout>(R.id.challenge_creation_rules_button)

        // The click lambda captures isUserActive and data from this bind call, and each new bind
        // replaces the listener.
        button?.setOnClickListener {
            if (!isUserActive)
                // Forwards users.sorryText, which may be null.
                onInfoClickListener?.onParticipateInfoClick(data?.users?.sorryText)
        }

        if (isUserActive) {
            arrowImage?.visibility = View.GONE
            // The check mark shows only when hasStarted is false.
            memberCheckBox?.visibility = if (hasStarted) View.GONE else View.VISIBLE
            // Reward type 1 shows the took-part text and any other value shows the all-day score
            // text. Only type 2 makes the score line visible.
            if (rewardType == 1) {
                text?.text = itemView.context.getString(R.string.you_took_part_challenge)
            } else {
                text?.text = itemView.context.getString(R.string.your_score_for_all_day)
            }
            if (rewardType == 2) {
                score?.visibility = View.VISIBLE
                // For example, 120 points gives "120 " followed by the balov string lowercased in
                // the default locale.
                score?.text = String.format(
                    "%s " + itemView.context.getText(R.string.balov).toString().lowercase(Locale.getDefault()),
                    userPoints
                )
            }
        } else {
            arrowImage?.visibility = View.VISIBLE
            memberCheckBox?.visibility = View.GONE
            text?.text = itemView.context.getString(R.string.you_not_participating_in_challenge)
            score?.visibility = View.GONE
        }

        // The initials are the first letters of the stored user's name and surname, and an empty
        // or null part adds nothing.
        val user = App.prefs.user
        userAvatarName?.text = "${user?.name?.getOrNull(0) ?: ""}${user?.surname?.getOrNull(0) ?: ""}"

        val avatar: String? = user?.avatar
        // The image is loaded without a width argument; when the user has no avatar, the view is
        // hidden.
        userAvatar?.let {
            if (avatar != null) {
                addImageToView(avatar, it)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
