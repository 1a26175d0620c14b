/*
 * Callback for a click on the marathon users list, with no arguments.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonUsersListClickListener {
    fun onMarathonUserClick()
}
