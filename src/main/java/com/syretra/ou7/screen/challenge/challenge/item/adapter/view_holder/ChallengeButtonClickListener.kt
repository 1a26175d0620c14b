/*
 * Callback that the buttons row uses to report a share tap to its owner.
 */
package com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder

interface ChallengeButtonClickListener {
    fun onShareClick()
}
