/*
 * Single-gallery helper that implements GalleryCallback, with a nullable-receiver extension that
 * returns the GalleryView to which GallerySingleOption1 sends its result.
 */
package com.lanbetec.opt

import com.lanbetec.GalleryCallback
import com.lanbetec.GalleryView

open class GallerySingleHelper : GalleryCallback {
    companion object
}

fun GallerySingleHelper?.getGalleryView(): GalleryView {
    TODO()
}
