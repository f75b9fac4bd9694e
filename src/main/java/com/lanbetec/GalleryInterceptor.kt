package com.lanbetec

import app.album.AlbumNavigator
import callback.FaceDrivenApi
import com.cydelor.base.album.AlbumBannerData
import interceptor.FaceDrivenCallback
import postcard.PostcardBuilder

class GalleryInterceptor : FaceDrivenCallback {
    override fun init() {
    }

    override fun intercept(postcard: PostcardBuilder?, callback: FaceDrivenApi?) {
        // Only the gallery route carrying banner data is rewritten; everything else passes through
        if (postcard?.getPath().equals("/gallery/gallery")) {
            var bannerData: AlbumBannerData? = null
            // A null postcard or missing extras leaves bannerData null, so the postcard continues
            // unchanged below.
            postcard?.getExtras()?.run {
                bannerData = getParcelable<AlbumBannerData>("key_banner_single_data")
            }
            bannerData?.run {
                callback?.onContinue(AlbumNavigator.putBannerParams(postcard, this))
                // Return so that onContinue is called only once for each intercept.
                return
            }
        }
        callback?.onContinue(postcard)
    }
}
