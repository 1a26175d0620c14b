/*
 * Single no-argument callback fired when a button is tapped.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnStatisticClickListener {

    fun onButtonClick(

    )
}
