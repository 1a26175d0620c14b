package com.syretra.ou7.models.challenge

/**
 * The goal value of a challenge (steps, trainings, distance... per day).
 */
data class ChallengeTypeDetails(var data: Int)
