/*
 * Contract for screens to show loading and report an error, optionally with a retry action.
 */
package com.syretra.ou7.screen.base

interface BaseView {
    fun isLoading(loading: Boolean)
    fun onFailure(error: Throwable, retryIfNeeded: (() -> Unit)? = null)
}
