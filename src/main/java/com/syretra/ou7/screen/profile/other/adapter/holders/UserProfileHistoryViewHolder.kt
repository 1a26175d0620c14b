/*
 * Binds the footer row of the profile list, which holds the training and challenge history rows
 * and an app-version label. Taps are forwarded to the optional OnProfileHistoryClickListener given
 * to the constructor, and the String item is not read.
 */
package com.syretra.ou7.screen.profile.other.adapter.holders

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.other.listeners.OnProfileHistoryClickListener

/**
 * The click lambdas read listener when tapped, so assigning a new one later takes effect without
 * rebinding.
 */
class UserProfileHistoryViewHolder(itemView: View, var listener: OnProfileHistoryClickListener?): BaseViewHolder<String>(itemView) {
    private var trainingHistory: RelativeLayout? = null
    private var marathonHistory: RelativeLayout? = null
    private var challengeHistory: RelativeLayout? = null
    private var version: TextView? = null

    override fun bind(item: String, position: Int) {
        trainingHistory = itemView.findViewById(R.id.training_history)
        marathonHistory = itemView.findViewById(R.id.marathon_history)
        challengeHistory = itemView.findViewById(R.id.challenge_history)
        version = itemView.findViewById(R.id.version)

        // The label is the app_version string resource followed by a fixed literal.
        version?.text = itemView.context.resources.getString(R.string.app_version) + "3.5(67)"

        // setOnClickListener replaces the previous handler, so rebinding a recycled view does not
        // stack callbacks.
        trainingHistory?.setOnClickListener {
            listener?.onTrainingClick()
        }

        challengeHistory?.setOnClickListener {
            listener?.onChallengeClick()
        }

        // A tap on the version label, not on a separate row, calls onSettingClick.
        version?.setOnClickListener {
            listener?.onSettingClick()
        }

    }
}
