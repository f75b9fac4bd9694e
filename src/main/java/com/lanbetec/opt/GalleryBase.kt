/*
 * Open base type that receives gallery callbacks and view clicks; GalleryImageBase and
 * GalleryFaceSingleHelper extend it.
 */
package com.lanbetec.opt

import android.view.View
import com.lanbetec.GalleryCallback

open class GalleryBase : GalleryCallback, View.OnClickListener {
    /**
     * The click handler has an empty body; a subclass overrides it to react to clicks.
     */
    override fun onClick(v: View) {}

    companion object
}
