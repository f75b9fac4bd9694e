/*
 * Crop error callback that ignores every Throwable it receives.
 */
package com.cydelor.edit.aiphoto

/**
 * 裁剪出错时的回调，不做任何处理。
 */
internal object CropErrorHandler : (Throwable) -> Unit {
    override fun invoke(p: Throwable) {
        // 有意留空：出错时不做处理。
    }
}
