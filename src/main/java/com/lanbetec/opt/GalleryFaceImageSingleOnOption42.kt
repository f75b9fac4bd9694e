/*
 * Callback that clears the selected flag on the event's photo and then asks the single-face
 * gallery view to update itself.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageSingleOnOption42: () -> Unit {
    override fun invoke() {
        event.photoInfo.isSelected = false
        (null as GalleryFaceSingleHelper?).getGalleryView().updateGalleryView()
    }

    /**
     * Must be assigned before invoke runs, or reading it throws.
     */
    lateinit var event:PhotoEvent
}
