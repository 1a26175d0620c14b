/*
 * Share and open callbacks for a user prize, each receiving the MarathonUserPrize itself.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

import com.syretra.ou7.models.challenge.MarathonUserPrize

interface MarathonPrizeShareClickListener {
    fun onPrizeItemShareClick(prize: MarathonUserPrize)
    fun onPrizeItemClick(prize: MarathonUserPrize)
}
