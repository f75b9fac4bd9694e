/*
 * Supplier that returns the isPortraitTemplate flag from the album replace data.
 */
package com.lanbetec.opt

class GalleryReplaceIsPortraitTemplate2 : () -> Boolean {
    override fun invoke(): Boolean {
        return (null as GalleryReplaceHelper?).getAlbumReplaceData().isPortraitTemplate
    }
}
