/*
 * Callback through which a dialog hands a finished AddableChallenge back.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new

import com.syretra.ou7.models.challenge.AddableChallenge

interface AddChallengeDialogListener {
    fun onApplyClick(addableChallenge: AddableChallenge)
}
