/*
 * Receives the button type of the tapped action in the more sheet.
 */
package com.syretra.ou7.screen.challenge.challenge.item.more

interface ChallengeMoreDialogListener {

    fun onApplyClick(type: com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType)
}
