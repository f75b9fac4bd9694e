package com.lanbetec

import android.content.Intent

/**
 * The gallery screen as its option pages (GalleryCallback) see it: refresh the grid, prepare a
 * picked file, allow or stop picking, and leave with a result or on to the next page.
 */
interface GalleryView {
    fun updateGalleryView()

    /** Prepares the picked file; [callback] gets the prepared path, or the original one. */
    fun compressMedia(path: String, callback: (String) -> Unit)

    fun setSelectEnabled(enabled: Boolean)

    /** Leaves the gallery, handing [intent] back to the page that opened it. */
    fun setResultIntent(intent: Intent) = finishWithResult(intent)

    /** Goes on with the page's pick, to the route that the page builds. */
    fun goNext(page: GalleryCallback)

    fun onPhotoPicked(info: GalleryRoute)

    fun finishWithResult(rtIntent: Intent)

    /** The page that the pick opened for a result (SUB_PAGE_REQUEST) is done: its result goes on to the opener. */
    fun handleSubIntent(page: GalleryCallback, intent: Intent?) {
        finishWithResult(intent ?: Intent())
    }

    companion object {
        /** Request code of the page that a video template's pick opens (/gallery/preedit). */
        const val SUB_PAGE_REQUEST = 209714
    }
}
