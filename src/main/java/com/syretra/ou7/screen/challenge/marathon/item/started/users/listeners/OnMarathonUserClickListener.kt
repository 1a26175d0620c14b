/*
 * Callback for a click on a marathon user, carrying no arguments.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users.listeners

interface OnMarathonUserClickListener {
    fun onMarathonUserClick()
}
