/*
 * Callback that makes its stored image view visible when it is invoked.
 */
package com.lanbetec.opt

import android.view.View
import android.widget.ImageView

class GalleryImageSingleNetworkPlayer2 : () -> Void {
    override fun invoke(): Void {
        imageView.visibility = View.VISIBLE
        TODO()
    }

    /**
     * Must be assigned before invoke runs, because the visibility change reads it first.
     */
    lateinit var imageView: ImageView

}
