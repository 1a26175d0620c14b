/*
 * Names five custom training kinds, with ordinals in declaration order from RUN at 0 to WALK_TRACK
 * at 4.
 */
package com.syretra.ou7.models.training

enum class CustomTrainingType() {
    RUN,
    WALK,
    BICYCLE,
    RUN_TRACK,
    WALK_TRACK
}
