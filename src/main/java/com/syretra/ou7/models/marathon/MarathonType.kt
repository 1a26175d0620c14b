/*
 * Categories that marathonType maps from codes 1 to 4, with CUSTOM as fallback.
 */
package com.syretra.ou7.models.marathon

enum class MarathonType {
    STEPS,
    TRAINING,
    DISTANCES,
    ACTIVITY,
    CUSTOM
}
