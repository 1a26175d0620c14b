/*
 * Event object that carries a single ChallengeItems instance as its payload.
 */
package com.syretra.ou7.models

import com.syretra.ou7.models.challenge.ChallengeItems

class ChallengeEvent(
    var challenge: ChallengeItems
)
