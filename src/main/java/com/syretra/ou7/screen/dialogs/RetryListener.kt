/*
 * Callback the error dialog's repeat button calls just before dismissing.
 */
package com.syretra.ou7.screen.dialogs

interface RetryListener {
    fun onRetry()
}
