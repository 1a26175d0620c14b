/*
 * Callbacks the profile history row sends for its training, challenge and settings taps.
 */
package com.syretra.ou7.screen.profile.other.listeners

interface OnProfileHistoryClickListener {
    fun onTrainingClick()
    fun onChallengeClick()
    fun onSettingClick()
}
