/*
 * Singleton callback that returns immediately every time it is invoked.
 */
package com.lanbetec.opt

object GalleryFaceImageSingleOnOption3 : () -> Unit {
    override fun invoke() {
        // nothing
    }

}
