/*
 * Receives the time accepted in TimeChooserDialog, in seconds since midnight.
 */
package com.syretra.ou7.screen.training.program.chooser.time

interface TimeChooserListener {
    fun onAccept(time: Int)
}
