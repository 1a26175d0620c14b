/*
 * Callbacks for settings, permission requests, and a step-row tap by position.
 */
package com.syretra.ou7.screen.activity.adapter.listeners

interface OnStepsClickListener {
    fun onSettingsClick()
    fun onGetPermissionsClick()
    fun onStepClick(
        position: Int
    )
}
