/*
 * Callback that passes its stored photo event to the multi-face selection update.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageMultiOption1: () -> Unit {
    override fun invoke() {
        (null as GalleryFaceMultiHelper?).updateFaceSelection(event)
    }

    /**
     * Must be assigned before invoke runs, or reading it throws.
     */
    lateinit var event:PhotoEvent
}
