package app.state

import android.os.Looper

/**
 * Utility method for checking if thread is on the main/UI thread
 */
fun isMainThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()
