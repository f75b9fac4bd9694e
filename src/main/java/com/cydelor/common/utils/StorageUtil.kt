package com.cydelor.common.utils

/** Free storage, which the editor checks before it saves a video. */
object StorageUtil {
    /** Bytes free on the volume that holds the app's files. */
    @JvmStatic
    fun getAvailableSize(): Long = AppContext.get().filesDir.usableSpace
}
