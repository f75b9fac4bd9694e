package com.cydelor.common.utils

/** Whether a video is put into the device's gallery before it is shared. */
object SavePolicy {

    /**
     * Always: the share sheet hands out the gallery copy, which its "save to album" item tells the
     * user about.
     */
    @JvmStatic
    fun shouldSaveBeforeShare(): Boolean = true
}
