/*
 * Logs the failed task's exception as a warning under the SteperActivity tag.
 */
package com.syretra.ou7.google_fit

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

object ReadCaloriesBpmTodayFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("SteperActivity", "There was a problem getting the step count.", e)

    }

}
