/*
 * Callback pair for a biometric prompt: success carries the result, errors carry code and text.
 */
package com.syretra.ou7.utils.biometric

import androidx.biometric.BiometricPrompt

/**
 * Receives the outcome of BiometricUtil.showBiometricPrompt.
 */
interface BiometricAuthListener {
    fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult)
    fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String)
}
