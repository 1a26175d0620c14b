/*
 * Completion callback for a Void task. It ignores success or failure and runs no code.
 */
package com.syretra.ou7.google_fit

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object SubscribeCompleteListener8 : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
    }
}
