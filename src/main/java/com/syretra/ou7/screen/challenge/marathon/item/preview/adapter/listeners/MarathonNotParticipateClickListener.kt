/*
 * Callback for the not-participating info click; the sorry text it receives may be null.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

import com.syretra.ou7.models.challenge.MarathonSorryText

interface MarathonNotParticipateClickListener {
    fun onParticipateInfoClick(marathonSorryText: MarathonSorryText?)
}
