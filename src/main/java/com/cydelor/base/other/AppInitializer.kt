package com.cydelor.base.other

import com.cydelor.common.utils.AppContext
import com.melnetor.gallery.GalleryDataServer

/**
 * Readies, once, what the media pages share: the gallery's data server on the app context (not
 * on the first page that asks for it).
 */
object AppInitializer {
    @Volatile
    private var done = false

    fun initialize() {
        if (done) return
        GalleryDataServer.getInstance(AppContext.get())
        done = true
    }
}
