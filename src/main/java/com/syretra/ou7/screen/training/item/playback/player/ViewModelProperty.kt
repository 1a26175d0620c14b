/*
 * Exposes one TrainingPlayerFragmentPause's viewModel as a mutable, zero-argument property
 * reference. get reads the property from the receiver, and set writes to it.
 */
package com.syretra.ou7.screen.training.item.playback.player

import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackViewModel
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ViewModelProperty(pause: TrainingPlayerFragmentPause) : MutablePropertyReference0Impl(pause, TrainingPlayerFragmentPause::class.java, "viewModel", "getViewModel()Lcom/syretra/ou7/screen/training/item/playback/TrainingPlaybackViewModel;", 0) {
    override fun get(): Any? = (receiver as TrainingPlayerFragmentPause).viewModel

    /**
     * A value that isn't a TrainingPlaybackViewModel, including null, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as TrainingPlayerFragmentPause).viewModel = value as TrainingPlaybackViewModel
    }
}
