/*
 * Callback with no parameters that is declared to produce the album replace data parcelable.
 */
package com.lanbetec.opt

import com.cydelor.base.album.AlbumReplaceDataParcelable

class GalleryReplaceAlbumReplaceDataParcelable2 : () -> AlbumReplaceDataParcelable {
    override fun invoke(): AlbumReplaceDataParcelable {
        TODO()
    }
}
