/*
 * Single-callback contract with one argument-free, result-free method that reports an apply
 * action.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.share

interface MarathonItemShareDialogListener {
    fun onApplyClick()
}
