/*
 * Runs the activity's prompt provider on a background dispatcher and hands its result to a waiting
 * continuation.
 */
package com.cydelor.edit.aiphoto

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.resume

// 用於非同步等待裁切完成
private class CropAwaiter(
    private val continuation: CancellableContinuation<String?>,
    private val activity: AiToolVideoHugActivity
) {
    suspend fun await(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.Default) {
            activity.promptProvider?.invoke()
        }
        // Suspends until the background work finishes; if no provider is set, it resumes with
        // null.
        continuation.resume(job.await())
    }
}
