/*
 * Marks Int load-state fields such as AbstractMusicSource.state; kept only in source.
 */
package com.syretra.ou7.player.media2.library

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class State
