@file:JvmName("AppKt")

package com.syretra.ou7.base

import com.syretra.ou7.player.common.PlayableModel
import com.syretra.ou7.service.FareBaseAnaliticHelper
import com.syretra.ou7.service.UserActivityService

/**
 * Each value is read from App on first access and then cached. Reading one before App.onCreate
 * throws.
 */
val prefs: PrefManager by lazy {
    App.prefs
}
val const: C by lazy { App.constants }
val userActivityService: UserActivityService by lazy { App.userActivityService }
val firebaseAnalytics: FareBaseAnaliticHelper by lazy { App.firebaseAnalytics }
val playableModel1: PlayableModel by lazy { App.playableModel }
