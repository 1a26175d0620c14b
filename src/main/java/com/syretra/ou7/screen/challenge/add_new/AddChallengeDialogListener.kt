/*
 * A single callback delivers a filled AddableMarathon to its implementer.
 */
package com.syretra.ou7.screen.challenge.add_new

import com.syretra.ou7.models.marathon.AddableMarathon

interface AddChallengeDialogListener {
    fun onApplyClick(addableMarathon: AddableMarathon)
}
