/*
 * Recycles the given Bitmap only when it is present and not already recycled.
 */
package com.lanbetec.opt

import android.graphics.Bitmap

/**
 * 回收 detectFace 中持有的本地 Bitmap。
 */
internal fun recycleDetectFaceBitmap(bitmap: Bitmap?) {
    if (bitmap != null && !bitmap.isRecycled) {
        bitmap.recycle()
    }
}
