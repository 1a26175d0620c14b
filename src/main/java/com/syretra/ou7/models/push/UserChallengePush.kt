package com.syretra.ou7.models.push

import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.user.User

/**
 * Pairs an optional user with the challenge items a push refers to.
 */
class UserChallengePush(var user: User?, var сhallenge: ChallengeItems)
