/*
 * Single-face helper built on GalleryBase, plus extensions with nullable receivers for the album
 * helper, the gallery view, the edit page and the face selection. The single-face option callbacks
 * call these extensions through a null reference.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent
import com.lanbetec.GalleryView

open class GalleryFaceSingleHelper : GalleryBase() {
    companion object
}

fun GalleryFaceSingleHelper?.getAlbumHelper(): AlbumHelper? {
    TODO()
}

fun GalleryFaceSingleHelper?.jumpToEditPage() {}

fun GalleryFaceSingleHelper?.getGalleryView(): GalleryView {
    TODO()
}

fun GalleryFaceSingleHelper?.updateFaceSelection(event: PhotoEvent) {}
