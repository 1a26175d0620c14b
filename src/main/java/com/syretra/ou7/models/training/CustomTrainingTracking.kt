/*
 * Names six tracking modes: WITHOUT_PURPOSE, ROUND, DISTANCE, TIME, KCAL and STEPS.
 */
package com.syretra.ou7.models.training

enum class CustomTrainingTracking() {
    WITHOUT_PURPOSE,
    ROUND,
    DISTANCE,
    TIME,
    KCAL,
    STEPS
}
