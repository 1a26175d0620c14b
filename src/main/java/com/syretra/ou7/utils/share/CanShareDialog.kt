package com.syretra.ou7.utils.share

/**
 * Sets the shared canShareDialog flag (for callers that use the setter form).
 */
fun setCanShareDialog(value: Boolean) {
    canShareDialog = value
}
