/*
 * Callback that clears the selected flag on the photo carried by its stored event.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageMultiOption3 : () -> Unit {
    override fun invoke() {
        event.photoInfo.isSelected = false
    }

    /**
     * Must be assigned before invoke runs, or reading it throws.
     */
    lateinit var event: PhotoEvent

}
