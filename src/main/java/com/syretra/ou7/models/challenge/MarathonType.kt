/*
 * Five marathon kinds with CUSTOM last, so reordering them changes each ordinal.
 */
package com.syretra.ou7.models.challenge

enum class MarathonType {
    STEPS,
    TRAINING,
    DISTANCES,
    ACTIVITY,
    CUSTOM
}
