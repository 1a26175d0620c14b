/*
 * Dagger subcomponent that adds PolarModule to the root bindings. polarManager() hands out the
 * manager directly, and the three inject methods fill the @Inject members of the chooser dialog,
 * the custom training activity and its view model. Those classes must call inject before they use
 * such members.
 */
package com.syretra.ou7.network.dagger.component

import com.syretra.ou7.activity_readers.polar.PolarManager
import com.syretra.ou7.network.dagger.PolarModule
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
import com.syretra.ou7.screen.training.custom.training.CustomTrainingViewModel
import dagger.Subcomponent

/**
 * Hands out PolarManager and injects it into the Polar screens.
 */
@Subcomponent(modules = [PolarModule::class])
interface PolarComponent {
    fun polarManager(): PolarManager
    fun inject(fragment: PolarChooserDialog)
    fun inject(customTrainingActivity: CustomTrainingActivity)
    fun inject(viewModel: CustomTrainingViewModel)
}
