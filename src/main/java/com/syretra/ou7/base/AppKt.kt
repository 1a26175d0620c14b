/*
 * Exposes app-wide objects as top-level lazy properties; each reads its App value once on first
 * access and returns that same reference afterwards.
 */
@file:JvmName("AppKt")

package com.syretra.ou7.base

import com.syretra.ou7.player.common.PlayableModel
import com.syretra.ou7.service.UserActivityService

val prefs: PrefManager by lazy {
    App.prefs
}
val const: C by lazy { C }
val userActivityService: UserActivityService by lazy { App.userActivityService }
val playableModel: PlayableModel by lazy { App.playableModel }
