/*
 * Multi-face helper type, plus extensions that give album access and update the face selection.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

open class GalleryFaceMultiHelper : GalleryImageBase()

fun GalleryFaceMultiHelper?.getAlbumHelper(): AlbumHelper? {
    TODO()
}

/**
 * The receiver is nullable, so the option callbacks can call this through a null reference; the
 * body ignores the event.
 */
fun GalleryFaceMultiHelper?.updateFaceSelection(event: PhotoEvent) {}
