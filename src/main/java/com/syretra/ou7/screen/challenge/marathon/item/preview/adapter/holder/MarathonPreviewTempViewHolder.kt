/*
 * Draws the marathon participation row in one of two states, chosen by isActive. In the active
 * state it shows the user's avatar, initials and a member mark. In the inactive state it shows the
 * rules text and a checkbox. Click listeners are set again on every bind and keep the flag values
 * from that call, so clicks follow the state of the latest bind.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.utils.addImageToView

class MarathonPreviewTempViewHolder(itemView: View, var onTempClickListener: MarathonTempClickListener) :
        BaseViewHolder<Any>(itemView) {

  var checkBox: CheckBox? = null
  var button: ConstraintLayout? = null
  var userAvatarName: TextView? = null
  var userAvatar: ImageView? = null
  var text: TextView? = null
  var memberCheckBox: ImageView? = null
  var userAvatarContainer: CardView? = null

  fun bind(isChecked: Boolean, isActive: Boolean) {
    userAvatarContainer = itemView.findViewById(R.id.user_avatar_container)
    userAvatarName = itemView.findViewById(R.id.user_avatar_name)
    userAvatar = itemView.findViewById(R.id.user_avatar)
    memberCheckBox = itemView.findViewById(R.id.member_check_box)
    text = itemView.findViewById(R.id.text)

    checkBox = itemView.findViewById(R.id.challenge_creation_rules_check_box)
    // A checkbox click is forwarded only when isChecked was false at bind time. Once the row is
    // rebound as checked, further taps do nothing.
    checkBox?.setOnClickListener {
      if (!isChecked) {
        onTempClickListener.onTempCheckBoxClick()
      }
    }

    button = itemView.findViewById(R.id.challenge_creation_rules_button)
    // The button forwards clicks only in the inactive state.
    button?.setOnClickListener {
      if (!isActive) {
        onTempClickListener.onTempItemClick()
      }
    }

    if (isActive) {
      userAvatarContainer?.visibility = View.VISIBLE
      memberCheckBox?.visibility = View.VISIBLE
      // INVISIBLE keeps the checkbox's space in the layout, while the avatar container and member
      // mark use GONE and take up no space.
      checkBox?.visibility = View.INVISIBLE
      text?.text = itemView.context.getString(R.string.you_took_part_challenge)
    } else {
      userAvatarContainer?.visibility = View.GONE
      memberCheckBox?.visibility = View.GONE
      checkBox?.visibility = View.VISIBLE
      text?.text = itemView.context.getString(R.string.rules_participation_in_marathon)
    }

    val user = App.prefs.user
    // Initials: first letters of name and surname
    userAvatarName?.text = "${user?.name?.firstOrNull() ?: ""}${user?.surname?.firstOrNull() ?: ""}"

    userAvatar?.let { avatarView ->
      avatarView.visibility = if (user?.avatar != null) {
        addImageToView(user.avatar, avatarView, width = 50)
        View.VISIBLE
      } else {
        View.GONE
      }
    }
  }
}
