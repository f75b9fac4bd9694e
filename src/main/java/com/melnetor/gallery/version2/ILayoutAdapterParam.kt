/*
 * Describes the state a gallery adapter shares with its view holders and supplies a default Glide
 * thumbnail request.
 */
package com.melnetor.gallery.version2

import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import res.GalleryDrawables

interface ILayoutAdapterParam {
    val layoutManager:IGalleryLayoutManager
    val uiScope: CoroutineScope
    val typeTag: String
    val mPhotoItemWidth:Int
    var mEnableShowItemForeground:Boolean
    /**
     * Each call builds a new request; the default 120 gives a 120x120 center-cropped, unanimated
     * load.
     */
    fun applyGlideRequestOptions(size:Int = 120): RequestOptions {
        return  RequestOptions()
            .centerCrop()
            .override(size, size)
            .dontAnimate().error(GalleryDrawables.imageErrorCover)
            .placeholder(GalleryDrawables.loadingCover)
    }


}
