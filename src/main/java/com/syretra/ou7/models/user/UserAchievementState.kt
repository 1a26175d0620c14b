/*
 * Pairs an achievement id with a boolean flag that defaults to true.
 */
package com.syretra.ou7.models.user

class UserAchievementState (
    val id: Int,
    val state: Boolean = true
)
