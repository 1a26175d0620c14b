/*
 * Binds the share button row for one challenge. The tap is wired to the shared
 * ChallengeButtonClickListener. A completed challenge gets a disabled, dark grey button, and the
 * button is shown only when users data exists, the current user is active and the challenge is
 * public.
 */
package com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.ChallengeStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder

class ChallengeButtonsViewHolder(itemView: View,var onShareClickListener: ChallengeButtonClickListener) : BaseViewHolder<ChallengeStartedItem>(itemView) {

    var shareButton: Button? = null

    fun bind(challenge: ChallengeItems) {
        // The button is looked up and given a new listener on every bind, so a recycled holder
        // replaces its old listener.
        shareButton = itemView.findViewById(R.id.share)
        shareButton?.setOnClickListener {
            onShareClickListener.onShareClick()
        }

        // Enabled state and visibility are set separately, so a completed public challenge with an
        // active user shows a visible but disabled button.
        if (challenge.dateType == ChallengeDateType.COMPLETED){
            shareButton?.isEnabled = false
            shareButton?.background = itemView.context?.let {
                ContextCompat.getDrawable(it,R.drawable.button_dark_grey)
            }
        }

        // No users data gives GONE, an inactive user gives GONE, and an active user gives VISIBLE
        // only for a public challenge.
        challenge.users?.let {
            if(it.currentIsActive){
                shareButton?.visibility = if(challenge.isPublic) View.VISIBLE else View.GONE


            }else{
                shareButton?.visibility = View.GONE
            }
        } ?: run {
            shareButton?.visibility = View.GONE
        }


    }
}
