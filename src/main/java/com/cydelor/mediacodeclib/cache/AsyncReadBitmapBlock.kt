/*
 * Reads a cached bitmap on the IO dispatcher and then reports success or failure in the caller's
 * context.
 */
package com.cydelor.mediacodeclib.cache

import com.cydelor.codeclib.cache.DiskCacheAssist
import android.graphics.Bitmap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.asyncReadBitmapBlock(
    assist: DiskCacheAssist,
    ref: Ref.ObjectRef<Bitmap?>,
    s: String,
    success: (Bitmap) -> Unit, error: (Exception) -> Unit
) {
    // The join suspends until the read finishes, so ref.element is set before it is checked.
    launch(Dispatchers.IO) {
        ref.element = assist.readBitmap(s)
    }.join()

    // A cache miss or a failed decode leaves null, which is reported as a NullPointerException.
    ref.element?.apply { success(this@apply) }
        ?: error(NullPointerException("null bitmap"))
}
