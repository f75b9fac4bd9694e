/*
 * Indexed form of the crop waiter: runs the provider stored under one index on a background
 * dispatcher and resumes the continuation with its result.
 */
package com.cydelor.edit.aiphoto

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.resume

private class DuoCropAwaiter(
    private val continuation: CancellableContinuation<String?>,
    private val activity: AiToolVideoHugActivity,
    private val index: Int
) {
    suspend fun await(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.Default) {
            // If no provider is stored under this index, the result is null.
            activity.stringProviders[index]?.invoke()
        }
        continuation.resume(job.await())
    }
}
