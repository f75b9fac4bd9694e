/*
 * Bridges the crop path into a plain Continuation. The fetch runs on the IO dispatcher in the
 * given scope, and its result resumes the waiting caller, even when that result is null.
 */
package com.cydelor.edit.aiphoto

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * 在 IO 线程上取得裁剪路径，并以该结果恢复 `continuation`。
 */
internal class CropAwaitCoroutine(
    private val continuation: Continuation<String?>,
    private val activity: AiPhotoVideoHugActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        // Started with async on the caller's scope, so cancelling that scope also cancels the
        // fetch.
        val deferred = scope.async(Dispatchers.IO) {
            CropPathFetcher(activity).fetch()
        }
        continuation.resume(deferred.await())
    }
}
