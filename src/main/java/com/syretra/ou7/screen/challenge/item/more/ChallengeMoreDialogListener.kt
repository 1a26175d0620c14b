/*
 * Receives the action chosen in the challenge more sheet.
 */
package com.syretra.ou7.screen.challenge.item.more

interface ChallengeMoreDialogListener {
    fun onApplyClick(type: MoreButtonType)
}
