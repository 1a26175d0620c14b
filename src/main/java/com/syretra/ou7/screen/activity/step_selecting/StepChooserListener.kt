/*
 * Callback that receives the step goal accepted in the chooser dialog.
 */
package com.syretra.ou7.screen.activity.step_selecting

interface StepChooserListener {
    fun onAccept(step: Int)
}
