package com.lanbetec

import android.content.Intent
import android.os.Bundle
import com.cydelor.base.album.PhotoInfo
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent

/**
 * One option page of the gallery: GallerySingleActivity hands it the gallery's lifecycle, the
 * listed albums, the picked items and the results that come back, and asks it where the pick goes
 * (buildRoute). Every member has a default, so a page overrides only what it handles.
 */
interface GalleryCallback {
    fun onResume() {}

    fun onPause() {}

    fun onSaveInstanceState(outState: Bundle) {}

    fun finish() {}

    /** True when the page took the back press. */
    fun onBackPressed(): Boolean = false

    /** The paths that the page holds as picked. */
    fun getPendingPaths(): List<String>? = null

    fun onImageCaptured(path: String) {}

    fun onVideoCaptured(path: String) {}

    fun onCaptureResult(requestCode: Int, data: Intent?) {}

    fun onPhotoSelected(event: PhotoEvent) {}

    fun isCaptureEnabled(): Boolean = false

    fun onBucketsUpdated(list: List<GalleryUtil.BucketInfo?>?) {}

    fun onPortraitFaceLoading(show: Boolean, portrait: Boolean) {}

    fun isSwipeEnabled(): Boolean = false

    fun buildRoute(data: Intent): GalleryRoute = GalleryRoute(data)
}
