/*
 * Pairs an optional User with a ChallengeItems value read from the challenge key.
 */
package com.syretra.ou7.models.push

import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.user.User
import com.google.gson.annotations.SerializedName

class UserChallengePush(var user: User?, @SerializedName("challenge") var challenge: ChallengeItems)
