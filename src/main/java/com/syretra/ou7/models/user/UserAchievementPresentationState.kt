/*
 * Declares six named presentation stages for an achievement; no transitions between them are
 * defined here.
 */
package com.syretra.ou7.models.user

enum class UserAchievementPresentationState {
    DONT_ANIMATED_YET,
    LEAFED_THROUGH,
    IMAGE_LOADED,
    VIDEO_ERROR,
    VIDEO_PLAY,
    ANIMATED
}
