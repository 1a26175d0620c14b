/*
 * Two separate callbacks, letting the implementer handle settings clicks and permission-request
 * clicks differently.
 */
package com.syretra.ou7.screen.activity.adapter

interface OnStepsClickListener {
    fun onSettingsClick()
    fun onGetPermissionsClick()
}
