/*
 * Single-method callback that an implementer provides to react to one button click.
 */
package com.syretra.ou7.screen.activity.adapter

interface OnStatisticClickListener {
    fun onButtonClick()
}
