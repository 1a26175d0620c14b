/*
 * Callback for a click on the marathon info control, with no arguments.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonInfoClickListener {
    fun onInfoClick()
}
