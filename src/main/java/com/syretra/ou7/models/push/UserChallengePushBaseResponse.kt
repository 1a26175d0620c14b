/*
 * Wraps one ChallengeItems value in a single data field.
 */
package com.syretra.ou7.models.push

import com.syretra.ou7.models.challenge.ChallengeItems

class UserChallengePushBaseResponse(var data: ChallengeItems)
