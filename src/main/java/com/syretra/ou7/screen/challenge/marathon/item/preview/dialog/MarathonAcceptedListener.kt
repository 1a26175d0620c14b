/*
 * Callback the accepted dialog fires when its share button is tapped.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.dialog

interface MarathonAcceptedListener {
    fun onShareClick()
}
