/*
 * Social link callbacks; onClick's link may be null, and onTelegramHelpClick declares
 * PackageManager.NameNotFoundException for Java callers.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

import android.content.pm.PackageManager
import kotlin.Throws

interface MarathonSocialMediaClickListener {
    fun onClick(link: String?)
    fun onOu7Click()
    fun onBeFitClick()
    @Throws(PackageManager.NameNotFoundException::class)
    fun onTelegramHelpClick()
}
