// Stand-in for Anko's async helpers (anko-commons is not served): doAsync runs the block on a
// background executor; uiThread runs on the main Looper while the receiver is still alive.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }
private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/** Returns false when the receiver is gone; then f does not run. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else mainHandler.post { f(receiver) }
    return true
}

/** An exception thrown by the task ends up in the returned Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> { context.task() }
}
