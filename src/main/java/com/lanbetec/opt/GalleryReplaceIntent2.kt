/*
 * Builds a new Intent that carries every extra from the replace helper's Bundle.
 */
package com.lanbetec.opt

import android.content.Intent

class GalleryReplaceIntent2 : () -> Intent {
    override fun invoke(): Intent {
        // The !! throws NullPointerException when no bundle is returned, so no Intent is built in
        // that case.
        val bundle = (null as GalleryReplaceHelper?).getReplaceBundle()!!
        val intent = Intent()
        // putExtras copies each entry of the bundle into the intent's extras.
        intent.putExtras(bundle)
        return intent
    }
}
