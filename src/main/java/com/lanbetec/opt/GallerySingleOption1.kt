/*
 * Puts an output path into a result Intent and hands that Intent to the single gallery view.
 */
package com.lanbetec.opt

import android.content.Intent
import com.cydelor.common.utils.Logger

class GallerySingleOption1 : (String) -> Unit {
    override fun invoke(outPath: String) {
        // This debug line is logged on every call, before the Intent is built.
        Logger.debug("GallerySingle", "openWithResult: Vip or Wait Time is null")
        val intent = Intent()
        // Builds a one-element list, so an outPath of "a.jpg" becomes ["a.jpg"]; the list is
        // stored under the "albumList" key for the receiver to read.
        val imglist = arrayListOf<String>(outPath)
        intent.putStringArrayListExtra("albumList", imglist)
        (null as GallerySingleHelper?).getGalleryView().setResultIntent(intent)
    }

}
