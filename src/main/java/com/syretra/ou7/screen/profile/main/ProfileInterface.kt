/*
 * Declares the navigation and action callbacks that the profile screen raises to its host; the
 * email listener calls onEmailEditClick through it.
 */
package com.syretra.ou7.screen.profile.main

interface ProfileInterface {
    fun onPhoneClick()
    fun onEmailEditClick()
    fun onTrainingClick()
    fun onChallengeClick()
    fun onSettingClick()
    fun onAchievementClick(position: Int)
    fun onMoreAchievementClick()
    fun goToEdit()
    fun goToContactUs()
    fun goToTermsUse()
    fun goToPrivacyPolicy()
    fun openPhotoChooser()
}
