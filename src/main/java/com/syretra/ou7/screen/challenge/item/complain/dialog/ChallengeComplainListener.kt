/*
 * Callback through which the complaint dialog delivers the chosen reason.
 */
package com.syretra.ou7.screen.challenge.item.complain.dialog

import com.syretra.ou7.models.marathon.ChallengeComplainReason

interface ChallengeComplainListener {
    fun send(complain: ChallengeComplainReason)
}
