/*
 * Tracks whether a lifecycle has stopped: it registers itself on construction, clears inBackground
 * on ON_CREATE, sets it on ON_STOP, and logs each event with the owner tag.
 */
package com.syretra.ou7.base

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class BackgroundCheckObserver(
    lifecycle: Lifecycle,
    private var owner: Owner?
) : LifecycleObserver {

    enum class Owner {
        ACTIVITY, FRAGMENT, PROCESS, SERVICE
    }

    init {
        // If the lifecycle is already created when this runs, ON_CREATE is still delivered to this
        // observer.
        lifecycle.addObserver(this)
    }

    var inBackground = false
    var targetCompleted = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        inBackground = false
        Log.d("Observer", "$owner: onCreate")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        inBackground = true
        Log.d("Observer", "$owner: onStop")
    }
}
