/*
 * Callback the weather header uses to ask its host for a permission.
 */
package com.syretra.ou7.screen.training.main.adapter

interface OnWeatherClickListener {
    fun onAskForPermissionClick()
}
