/*
 * Sizes the bitmap memory cache to one twelfth of the max heap.
 */
package com.cydelor.mediacodeclib.cache

internal object FrameCacheLruCacheFactory : () -> FrameCacheBitmapLruCache {
    override fun invoke(): FrameCacheBitmapLruCache {
        // For example, a 268,435,456-byte heap gives 22,369,621 bytes.
        val maxSize = Runtime.getRuntime().maxMemory().toInt() / 12
        return FrameCacheBitmapLruCache(maxSize, maxSize)
    }
}
