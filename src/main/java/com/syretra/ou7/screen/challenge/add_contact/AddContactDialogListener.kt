/*
 * Receives the list of contacts picked once the apply action fires.
 */
package com.syretra.ou7.screen.challenge.add_contact

import com.syretra.ou7.models.user.UserBasicInformation

interface AddContactDialogListener {
    fun onApplyClick(selectedContacts: List<UserBasicInformation>)
}
