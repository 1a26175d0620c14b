/*
 * Success callback for a Void task. It performs no work.
 */
package com.syretra.ou7.google_fit

import com.google.android.gms.tasks.OnSuccessListener

object SubscribeFirstSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
    }
}
