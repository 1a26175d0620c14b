/*
 * Callbacks for the participate action and for sharing the marathon.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonParticipateClickListener {
    fun onParticipateClick()
    fun onShareClick()
}
