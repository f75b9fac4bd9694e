package com.melnetor.gallery.messageevent

import com.cydelor.base.album.PhotoInfo

/** A tap on an item of the gallery grid; [captured] when the item was just taken with the camera. */
class PhotoEvent(val photoInfo: PhotoInfo, val captured: Boolean = false)
