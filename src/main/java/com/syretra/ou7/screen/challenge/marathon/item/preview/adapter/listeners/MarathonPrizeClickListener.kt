/*
 * Callback for a prize click, identified by its Int prize id.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonPrizeClickListener {
    fun onPrizeItemClick(prizeId: Int)
}
