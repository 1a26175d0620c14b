/*
 * Declares a single callback through which a caller receives the chosen list of
 * UserBasicInformation entries.
 */
package com.syretra.ou7.screen.challenge.challenge.add_contact

import com.syretra.ou7.models.user.UserBasicInformation

interface AddContactDialogListener {
    fun onApplyClick(selectedContacts: MutableList<UserBasicInformation>)
}
