/*
 * Clears a finished write from the pending list, then runs the caller's task.
 */
package com.cydelor.mediacodeclib.cache

import com.cydelor.codeclib.cache.DiskCacheAssist

internal class WriteBitmapDone(
    private val assist: DiskCacheAssist,
    private val key: Int,
    val task: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // This removes one occurrence of the key, and the removal happens before task() runs.
        assist.queueWriteTask.remove(key)
        task()
    }
}
