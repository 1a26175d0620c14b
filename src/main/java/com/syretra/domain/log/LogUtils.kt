/*
 * Logs a message under a tag, at error level when flagged, otherwise at info level.
 */
package com.syretra.domain.log

import android.util.Log

fun dd(message: String, tag: String = "Ou7", isError: Boolean = false) {
    if (isError) {
        Log.e(tag, message)
    } else {
        Log.i(tag, message)
    }
}
