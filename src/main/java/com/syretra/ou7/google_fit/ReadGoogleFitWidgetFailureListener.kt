/*
 * Failure callback that drops the exception and produces no side effects.
 */
package com.syretra.ou7.google_fit

import com.google.android.gms.tasks.OnFailureListener

object ReadGoogleFitWidgetFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
    }

}
