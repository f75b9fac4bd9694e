/*
 * Supplier that returns the index field of the album replace data.
 */
package com.lanbetec.opt

class GalleryReplaceIndex2 : () -> Int {
    override fun invoke(): Int {
        return (null as GalleryReplaceHelper?).getAlbumReplaceData().index
    }
}
