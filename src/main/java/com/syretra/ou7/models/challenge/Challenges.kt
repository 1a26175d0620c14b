/*
 * Pairs the active and invited challenge lists of one group.
 */
package com.syretra.ou7.models.challenge

class Challenges(var active: List<ChallengeItems>, var invited: List<ChallengeItems>)
