package com.cydelor.base.executors.threadpool.task

/**
 * One piece of background work for ThreadPool: run() goes on a pool thread, then exactly one of
 * onSuccess, onFailed or onCanceled follows on the main thread. The tag names the work, so that
 * ThreadPool.cancel(tag) drops all of its kind that have not reported yet.
 */
abstract class Task<T>(val tag: String) {
    abstract fun run(): T?

    open fun onSuccess(t: T) {}

    open fun onFailed(e: Error) {}

    open fun onCanceled() {}
}
