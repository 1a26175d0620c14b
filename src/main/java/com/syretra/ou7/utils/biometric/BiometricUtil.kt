/*
 * Checks for usable weak-class biometrics and shows the system biometric prompt, passing its
 * success and error callbacks, on the main thread, to a BiometricAuthListener.
 */
package com.syretra.ou7.utils.biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.syretra.ou7.R

object BiometricUtil {

    /**
     * True when the device has biometric hardware and at least one biometric is enrolled.
     */
    fun isBiometricReady(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Shows the system biometric prompt and reports success or error to the listener.
     */
    fun showBiometricPrompt(
        activity: FragmentActivity,
        listener: BiometricAuthListener,
        cryptoObject: BiometricPrompt.CryptoObject? = null
    ) {
        // Callbacks run on the main executor, so the listener may update views.
        // onAuthenticationFailed is not overridden, so a rejected finger or face is not reported
        // and the prompt stays open for another try.
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    listener.onBiometricAuthenticationSuccess(result)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    listener.onBiometricAuthenticationError(errorCode, errString.toString())
                }
            })
        // A negative button text is required when device credentials are not allowed; tapping it
        // comes back through onAuthenticationError.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setNegativeButtonText(activity.getString(R.string.cancel))
            .setAllowedAuthenticators(BIOMETRIC_WEAK)
            .build()
        if (cryptoObject == null) prompt.authenticate(info) else prompt.authenticate(info, cryptoObject)
    }
}
