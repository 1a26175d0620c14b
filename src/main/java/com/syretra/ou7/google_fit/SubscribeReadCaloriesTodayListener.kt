/*
 * When the Void task finishes, whether it succeeded or failed, this calls
 * manager.readCaloriesToday() without checking the task's result.
 */
package com.syretra.ou7.google_fit

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SubscribeReadCaloriesTodayListener(
    private val activity: Context,
    private val manager: GoogleFitManager
) :
    OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        manager.readCaloriesToday()
    }

}
