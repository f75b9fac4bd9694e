/*
 * Replace helper that implements GalleryCallback, with nullable-receiver extensions that supply
 * the replace Bundle and the album replace data read by the replace callbacks.
 */
package com.lanbetec.opt

import android.os.Bundle
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.lanbetec.GalleryCallback

class GalleryReplaceHelper : GalleryCallback

/**
 * The result is nullable; GalleryReplaceIntent2 asserts that it is non-null with !!.
 */
fun GalleryReplaceHelper?.getReplaceBundle(): Bundle? {
    TODO()
}

fun GalleryReplaceHelper?.getAlbumReplaceData(): AlbumReplaceDataParcelable {
    TODO()
}
