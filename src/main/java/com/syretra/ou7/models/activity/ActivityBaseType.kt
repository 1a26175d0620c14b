/*
 * Enumerates six kinds of activity item; the enum carries no data or behaviour.
 */
package com.syretra.ou7.models.activity

enum class ActivityBaseType {
    STEP_RING_LIST,
    USER_DATA,
    STEP_RING,
    TRAINING,
    NEWS,
    STATISTIC_BUTTON
}
