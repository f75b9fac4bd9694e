/*
 * Routes to the gallery path that carry parcelable banner data continue with a postcard rebuilt by
 * putBannerParams, and all other routes continue unchanged.
 */
package com.lanbetec

import com.cydelor.base.album.AlbumBannerData
import app.album.AlbumNavigator.putBannerParams
import app.router.InterceptorCallback
import app.router.PostcardBuilder
import app.router.RouteInterceptor

class GalleryInterceptor : RouteInterceptor {
    override fun init() {
    }

    override fun intercept(postcard: PostcardBuilder?, callback: InterceptorCallback?) {
        // Only the gallery route carrying banner data is rewritten; everything else passes through
        if (postcard?.getPath().equals("/gallery/gallery")) {
            var bannerData: AlbumBannerData? = null
            postcard?.getExtras()?.run {
                bannerData = getParcelable<AlbumBannerData>("key_banner_single_data")
            }
            bannerData?.run {
                // Returning here makes the callback fire only once, because without it the
                // unmodified postcard would also be forwarded below.
                callback?.onContinue(postcard?.putBannerParams(this))
                return
            }
        }
        callback?.onContinue(postcard)
    }
}
