/*
 * Callback that receives the action chosen in the marathon sheet.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.more

interface MarathonMoreDialogListener {
    fun onApplyClick(type: MoreButtonType)
}
