/*
 * Maps route paths to activity class names and hands out postcard builders for them, through a
 * single instance made when the class loads. The map is only read after construction, so lookups
 * are plain exact-key reads.
 */
package com.cydelor.base

import app.router.PostcardBuilder

/**
 * The route table: each page's path, as the page names it in getKey()/getPagePath() or as its
 * callers open it, mapped to the page's activity class.
 */
class ArouterHolder private constructor() {

    /**
     * The classes are stored as name strings, so a renamed or moved activity is not caught at
     * compile time, and its entry must be edited by hand. Keys match whole and case by case, so
     * "/home/main" and "/home/main/secondary" are separate routes with no prefix matching.
     */
    private val routes = mapOf(
        "/home/init" to "com.cydelor.home.InitActivity",
        "/home/splash" to "com.cydelor.home.SplashActivity",
        "/home/splashloading" to "com.cydelor.home.SplashLoadingActivity",
        "/home/splashlanguage" to "com.cydelor.home.LanguageActivity",
        "/home/splashguide1" to "com.cydelor.home.guide.SplashGuide1Activity",
        "/home/splashguide2" to "com.cydelor.home.guide.SplashGuide2Activity",
        "/home/splashguide3" to "com.cydelor.home.guide.SplashGuide3Activity",
        "/home/splashguidestyle" to "com.cydelor.home.guide.GuideStyleActivity",
        "/home/fullscreennativead" to "com.cydelor.home.guide.FullNativeAdActivity",
        "/home/main" to "com.cydelor.home.main.AiPhotoHomeActivity",
        "/home/main/secondary" to "com.cydelor.home.main.AiPhotoTemplatesActivity",
        "/home/detail" to "com.cydelor.home.detail.DetailVerticalAct",
        "/home/search" to "com.cydelor.home.BeatlySearchActivity",
        "/home/promotion" to "com.cydelor.home.promotion.BeatSalesPromotionActivity",
        "/other/subscribe" to "com.cydelor.other.subscribe.VibeSubscribeActivity",
        "/other/web" to "com.cydelor.other.web.WebActivity",
        "/other/mystory" to "com.cydelor.other.story.MyStoryActivity",
        "/gallery/gallery" to "com.lanbetec.GallerySingleActivity",
        "/gallery/facenotice" to "com.lanbetec.FaceNoticeActivity",
        "/gallery/camera" to "com.lanbetec.camera.CameraActivity",
        "/gallery/preedit" to "com.lanbetec.preload.ComponentTaskActivity",
        "/gallery/facecombinetask" to "com.lanbetec.preload.FaceCombineTaskActivity",
        "/gallery/fusionpreview" to "com.lanbetec.facefusion.PreviewFusionActivity",
        "/edit/aiphotopreview" to "com.cydelor.edit.aiphoto.AiPhotoCropActivity",
        "/edit/aiphotoexpand" to "com.cydelor.edit.aiphoto.AiPhotoExpandActivity",
        "/edit/aiphotoerase" to "com.cydelor.edit.aiphoto.AiPhotoEraseActivity",
        "/edit/fullscreen_crop" to "com.cydelor.edit.aiphoto.FullScreenCropActivity",
        "/edit/combineedit" to "com.cydelor.edit.CombineEditActivity",
        "/edit/combinesaveprogress" to "com.cydelor.edit.save.CombineSaveProgressActivity",
        "/edit/combinesaveres" to "com.cydelor.edit.save.CombineSaveResActivity",
        "/edit/combineshare" to "com.cydelor.edit.save.CombineShareActivity",
        "/edit/aiphoto_ai_tool_hug" to "com.cydelor.edit.aiphoto.AiToolVideoHugActivity",
        "/edit/combinelocalmusic" to "com.cydelor.edit.LocalAudioListActivity",
        "/edit/combinecloudmusic" to "com.cydelor.edit.cloudmusic.CloudMusicListActivity",
        "/edit/combineclip" to "com.cydelor.edit.clip.CombineClipActivity",
        "/edit/aiphoto_ai_video_hug" to "com.cydelor.edit.aiphoto.AiPhotoVideoHugActivity",
        "/edit/videofilter" to "com.cydelor.edit.filter.FilterActivity",
        "/edit/combineadjust" to "com.cydelor.edit.adjust.AdjustActivity",
        "/edit/combinecutout" to "com.cydelor.edit.adjust.CutoutActivity",
        "/edit/videocrop" to "com.cydelor.edit.videocrop.VideoCropActivity",
    )

    /**
     * Makes a new builder for any path, without checking the path against the routes table.
     */
    fun build(path: String): PostcardBuilder = PostcardBuilder(path)

    /**
     * Returns null for a path not in the table, for example "/home/Main", because keys match
     * exactly.
     */
    fun getPageClass(path: String): String? = routes[path]

    /**
     * The companion starts when the class loads, so the routes map is built once and shared.
     */
    companion object {
        private val instance = ArouterHolder()

        /**
         * JvmStatic lets Java callers write ArouterHolder.getInstance().
         */
        @JvmStatic
        fun getInstance(): ArouterHolder = instance
    }
}
