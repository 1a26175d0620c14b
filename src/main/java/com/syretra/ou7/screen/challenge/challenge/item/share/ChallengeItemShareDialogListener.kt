/*
 * Callback that hands its implementer the list of selected user contacts when apply is clicked.
 */
package com.syretra.ou7.screen.challenge.challenge.item.share

import com.syretra.ou7.models.user.UserBasicInformation

interface ChallengeItemShareDialogListener {
    fun onApplyClick(selectedContacts: List<UserBasicInformation>)
}
