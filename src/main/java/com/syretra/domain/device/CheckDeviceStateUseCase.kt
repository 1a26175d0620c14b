package com.syretra.domain.device

/**
 * Because isDeviceUpToDate always returns false, this always returns true.
 */
fun isNotDeviceUpToDate() = !isDeviceUpToDate()

// Stub: always reports the device as not up to date
fun isDeviceUpToDate(): Boolean {
    return false
}
