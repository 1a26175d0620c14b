package com.syretra.ou7.player.media2.extensions

import android.database.ContentObserver
import android.os.Handler

/**
 * Observer to content changes in settings such as the device volume.
 */
class SettingsContentObserver(handler: Handler):ContentObserver(handler) {

    var onVolumeChange:(()->Unit)?=null

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Nothing happens until a listener is set; after that, every change notification calls it,
        // whether self-caused or not.
        onVolumeChange?.invoke()
    }
}
