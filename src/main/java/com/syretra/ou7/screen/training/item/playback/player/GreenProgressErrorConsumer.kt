/*
 * Error consumer that ignores any Throwable it receives and does nothing.
 */
package com.syretra.ou7.screen.training.item.playback.player

import io.reactivex.functions.Consumer

val GreenProgressErrorConsumer = Consumer<Throwable> { }
