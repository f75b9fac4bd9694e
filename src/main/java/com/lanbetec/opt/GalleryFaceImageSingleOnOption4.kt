/*
 * Callback that only asks the single-face helper for its album helper and discards the result.
 */
package com.lanbetec.opt

class GalleryFaceImageSingleOnOption4: () -> Unit {
    override fun invoke() {
        (null as GalleryFaceSingleHelper?).getAlbumHelper()
    }

}
