package com.cydelor.plutussdk.concurrence

import com.cydelor.plutussdk.channel.AdChannel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Deferred
import kotlin.coroutines.resume

/** Ends a channel's init wait with [status], unless the wait was already cancelled. */
fun CancellableContinuation<AdChannel.InitStatus>.resumeInitStatus(status: AdChannel.InitStatus) {
    if (isActive) resume(status)
}

/** Waits for the result of an async block. */
suspend fun <T> Deferred<T>.awaitResult(): T = await()
