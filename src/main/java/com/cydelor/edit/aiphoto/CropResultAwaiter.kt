/*
 * Runs the activity's crop task on the IO dispatcher and resumes the continuation with the task's
 * path, or with null when no task is set.
 */
package com.cydelor.edit.aiphoto

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.resume

internal suspend fun CoroutineScope.awaitCropResult(continuation: CancellableContinuation<String?>, activity: AiPhotographEditActivity) {
    val path = async(Dispatchers.IO) { activity.cropTask?.invoke() }
    continuation.resume(path.await())
}
