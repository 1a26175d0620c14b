/*
 * The top-level response, split into marathons and challenges, each holding active and invited
 * lists.
 */
package com.syretra.ou7.models.challenge

class ChallengesResponse(var marathons: Challenges, var challenges: Challenges)
