/*
 * Holds two Marathon groups, one for marathons and one for challenges, each split into active and
 * invited lists.
 */
package com.syretra.ou7.models.marathon

data class MarathonChallengesResponse(var marathons: Marathon, var challenges: Marathon)
