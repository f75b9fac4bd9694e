/*
 * Builds a DiskCacheAssist rooted at external storage under "/frameCache/" plus the cache
 * directory name.
 */
package com.cydelor.mediacodeclib.cache

import com.cydelor.codeclib.cache.DiskCacheAssist
import com.cydelor.codeclib.cache.FrameCache
import android.os.Environment
import android.text.TextUtils

internal class FrameCacheDiskFactory : () -> DiskCacheAssist {

    override fun invoke(): DiskCacheAssist {
        // The arguments are app version 1, one value per entry, and a 121 MB limit.
        return DiskCacheAssist(
            TextUtils.concat(
                Environment.getExternalStorageDirectory().path,
                "/frameCache/",
                FrameCache.cacheDirName()
            ).toString(), 1, 1, 121
        )
    }
}
