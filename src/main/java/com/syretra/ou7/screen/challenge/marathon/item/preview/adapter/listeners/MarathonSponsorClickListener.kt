/*
 * Callback for a sponsor item click, reporting its position as an Int.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonSponsorClickListener {
    fun onSponsorItemClick(position: Int)
}
