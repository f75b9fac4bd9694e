/*
 * Swallows TimeoutException thrown on the FinalizerWatchdogDaemon thread and passes every other
 * uncaught exception to the handler that was the default when this one was built.
 */
package com.cydelor.base.utils

import java.util.concurrent.TimeoutException

// 忽略系统守护线程 FinalizerWatchdogDaemon 抛出的 TimeoutException，其余交给默认处理器
class FinalizerWatchdogHandler : Thread.UncaughtExceptionHandler {
    private val defaultHandler: Thread.UncaughtExceptionHandler?
    override fun uncaughtException(t: Thread, e: Throwable) {
        if ("FinalizerWatchdogDaemon" == t.name && e is TimeoutException) {
            return
        }
        defaultHandler?.uncaughtException(t, e)
    }

    init {
        // The default is read once, at construction, so build this before installing it; if no
        // default existed then, all other exceptions are dropped.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }
}
