/*
 * Callbacks for a click on the temp item and on its checkbox.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonTempClickListener {
    fun onTempItemClick()
    fun onTempCheckBoxClick()
}
