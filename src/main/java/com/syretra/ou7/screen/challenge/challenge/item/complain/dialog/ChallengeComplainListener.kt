/*
 * Callback that receives the complaint reason chosen in the dialog.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain.dialog

import com.syretra.ou7.models.challenge.ChallengeComplainReason

interface ChallengeComplainListener {

    fun send(complain: ChallengeComplainReason)
}
