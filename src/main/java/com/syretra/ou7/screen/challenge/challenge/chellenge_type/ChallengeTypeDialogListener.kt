/*
 * Receives the challenge type chosen when the type dialog's add button is tapped.
 */
package com.syretra.ou7.screen.challenge.challenge.chellenge_type

import com.syretra.ou7.models.challenge.ChallengeType

interface ChallengeTypeDialogListener {

    fun onApplyClick(type: ChallengeType)


}
