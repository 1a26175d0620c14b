/*
 * Gives the Apple Music SDK developer and user tokens read from App.prefs on each call, returning
 * an empty string when one is unset.
 */
package com.syretra.ou7.player.media_apple_mussic

import android.content.Context
import com.apple.android.sdk.authentication.TokenProvider
import com.syretra.ou7.base.App

class AppleMusicTokenProvider(private val context: Context) : TokenProvider {
    override fun getDeveloperToken(): String =
        App.prefs.appleMusicAuthToken?:""

    override fun getUserToken(): String =
        App.prefs.appleMusicToken?:""
}
