/*
 * Declares a single onContinue callback for reacting to a continue action.
 */
package com.syretra.ou7.screen.training.custom.done

interface CustomDoneDialogListener {
    fun onContinue()
}
