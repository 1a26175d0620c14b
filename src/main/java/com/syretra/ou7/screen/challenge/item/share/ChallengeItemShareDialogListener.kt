/*
 * One-method callback that hands a list of selected contacts to its implementer.
 */
package com.syretra.ou7.screen.challenge.item.share

import com.syretra.ou7.models.user.UserBasicInformation

interface ChallengeItemShareDialogListener {
    fun onApplyClick(
        selectedContacts: List<UserBasicInformation>
    )
}
