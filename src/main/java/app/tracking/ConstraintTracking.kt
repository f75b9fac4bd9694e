package app.tracking

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

val TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Both public checks set the receiver's result, one to failure and one to retry, and report
 * whether it took.
 */
fun SettableFuture<ListenableWorker.Result>.isFirstStateTracked(): Boolean = hasFirstState()

fun SettableFuture<ListenableWorker.Result>.isSecondStateTracked(): Boolean = hasSecondState()

private fun SettableFuture<ListenableWorker.Result>.hasFirstState(): Boolean {
    return this.set(ListenableWorker.Result.failure())
}

private fun SettableFuture<ListenableWorker.Result>.hasSecondState(): Boolean {
    return this.set(ListenableWorker.Result.retry())
}
