/*
 * The challenge kinds that ChallengeItems.challengeType derives from the numeric type code.
 */
package com.syretra.ou7.models.challenge

enum class ChallengeType {
    STEPS, TRAINING, DISTANCES, ACTIVITY, CUSTOM
}
