/*
 * Declares the custom training screen contract: an empty View and a Presenter that binds, unbinds,
 * clears and reconfigures a service.
 */
package com.syretra.ou7.screen.training.custom.training

interface CustomTrainingContract {

    interface View {

    }

    interface Presenter {

        fun bindService()
        fun unBindOnStop()
        fun unBindOnDestroy()
        fun clearService()
        fun changeServiceConfiguration(result: Boolean)

    }
}
