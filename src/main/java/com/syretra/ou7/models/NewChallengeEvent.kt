/*
 * Event object carrying a single ChallengeItems instance, a distinct type from ChallengeEvent.
 */
package com.syretra.ou7.models

import com.syretra.ou7.models.challenge.ChallengeItems

class NewChallengeEvent(
    var challenge: ChallengeItems
)
