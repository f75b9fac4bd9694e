/*
 * Callback that only asks the multi-face helper for its album helper and discards the result.
 */
package com.lanbetec.opt

class GalleryFaceImageMultiOption4: () -> Unit {
    override fun invoke() {
        (null as GalleryFaceMultiHelper?).getAlbumHelper()
    }
}
