/*
 * Callback that receives a challenge id when a marathon row is tapped.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnMarathonClickListener {

    fun onChallengeClick(
            id: Int
    )
}
