/*
 * Callback for a ladder click, reporting the clicked position as an Int.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonLadderClickListener {
    fun onLadderClick(position: Int)
}
