package com.cydelor.base.view.aiface

import android.content.Context
import com.cydelor.ai.aigc.AIGCClient
import com.cydelor.ai.babypredictV2.BabyPredictClientV2
import com.cydelor.ai.facefusion.FaceFusionClient
import com.cydelor.ai.facefusion.photoswap.PhotoSwapClient
import com.cydelor.ai.image2video.Image2VideoClient
import com.cydelor.ai.liveportrait.LivePortraitClient
import com.cydelor.ai.swapface.SwapFaceClient
import config.ServerConfig

/**
 * The one registry of the AI tasks that outlive their pages: one client per AI service, made on
 * [initialize] against the AI server (ServerConfig.getHost), each keeping its running tasks by key.
 */
object AiFaceTaskHolder {

    private var app: Context? = null
    private var faceFusionClient: AIGCClient? = null
    private var image2VideoClient: Image2VideoClient? = null
    private var livePortraitClient: LivePortraitClient? = null
    private var swapFaceClient: SwapFaceClient? = null
    private var fusionVideoClient: FaceFusionClient? = null
    private var photoSwapClient: PhotoSwapClient? = null
    private var predictClient: BabyPredictClientV2? = null

    /** Makes the clients once per application, with its context. */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        if (faceFusionClient == null || app !== appContext) {
            app = appContext
            faceFusionClient = AIGCClient(appContext, ServerConfig.getHost())
            image2VideoClient = Image2VideoClient(appContext, ServerConfig.getHost())
            livePortraitClient = LivePortraitClient(appContext, ServerConfig.getHost())
            swapFaceClient = SwapFaceClient(appContext, ServerConfig.getHost())
            fusionVideoClient = FaceFusionClient(appContext, ServerConfig.getHost())
            photoSwapClient = PhotoSwapClient(appContext)
            predictClient = BabyPredictClientV2(appContext, ServerConfig.getHost())
        }
    }

    /** The client of the face fusion and AI photo tool jobs (AIGC). */
    fun getFaceFusionManager(): AIGCClient = faceFusionClient!!

    /** The client of the image-to-video jobs (AI video, custom AI video). */
    fun getImage2VideoManager(): Image2VideoClient = image2VideoClient!!

    /** The client of the live portrait video jobs. */
    fun getLivePortraitManager(): LivePortraitClient = livePortraitClient!!

    /** The client of the face swap jobs. */
    fun getSwapFaceClient(): SwapFaceClient = swapFaceClient!!

    /** The client of the face fusion video jobs (FaceFusionTask). */
    internal fun getFaceFusionClient(): FaceFusionClient = fusionVideoClient!!

    /** The client of the photo face swap jobs. */
    fun getPhotoSwapClient(): PhotoSwapClient = photoSwapClient!!

    /** The client of the baby predict jobs. */
    fun getPredictClient(): BabyPredictClientV2 = predictClient!!
}
