/*
 * On a write failure, drops the key from the pending list and then forwards the exception.
 */
package com.cydelor.mediacodeclib.cache

import com.cydelor.codeclib.cache.DiskCacheAssist

internal class WriteBitmapFailed(
    private val assist: DiskCacheAssist,
    private val key: Int,
    val task: (Exception) -> Unit
) : (Exception) -> Unit {

    fun onError(e: Exception) {
        // Removal comes first, so a later flush is not blocked by the failed write.
        assist.queueWriteTask.remove(key)
        task(e)
    }

    override fun invoke(e: Exception) = onError(e)
}
