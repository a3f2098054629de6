/*
 * Checks whether the caller is on the main looper's thread; mainHandler posts to it.
 */
package app.core

import android.os.Handler
import android.os.Looper

object MainThreads {
    @JvmStatic
    fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
}
