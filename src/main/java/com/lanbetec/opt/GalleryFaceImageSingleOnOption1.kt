/*
 * Callback that asks the single-face helper for its album helper, discards that result, and then
 * passes its stored photo event to the face selection update.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageSingleOnOption1: () -> Unit {
    override fun invoke() {
        (null as GalleryFaceSingleHelper?).getAlbumHelper()
        (null as GalleryFaceSingleHelper?).updateFaceSelection(event)
    }

    /**
     * Must be assigned before invoke runs, or reading it throws.
     */
    lateinit var event:PhotoEvent
}
