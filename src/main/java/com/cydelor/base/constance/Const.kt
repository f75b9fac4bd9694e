package com.cydelor.base.constance

import android.app.Activity
import android.content.Context
import android.os.Environment
import java.io.File
import com.cydelor.base.bean.CategoryType

/** Values shared across pages: open pages that others finish, and layout defaults. */
object Const {
    /** Status bar height the layouts are drawn for; null when unknown, so pages apply the measured one. */
    @JvmField
    var STATUS_HEIGHT_DEFAULT: Int? = null

    /** Width to height ratio of a template model photo (3:4). */
    const val MODEL_RATIO: Float = 0.75f

    /** key_mv_from of a template opened from the share page's recommendations. */
    const val FROM_SHARE = "share_page"

    @JvmField var homeActivity: Activity? = null
    @JvmField var splashLoading: Activity? = null
    @JvmField var splashguide1: Activity? = null
    @JvmField var splashguide2: Activity? = null
    @JvmField var splashguide3: Activity? = null
    @JvmField var splashnativead: Activity? = null
    /** Routes that pages open by name. */
    object Router {
        const val FULLSCREENCROP = "/edit/fullscreen_crop"
    }

    /** The AI crop page that last went on to the wait page. */
    @JvmField var aiPhotoCropActivity: Activity? = null

    /** The AI result preview that opened the save pages. */
    @JvmField var previewFusionActivity: Activity? = null

    /** One-shot switches: the next export leaves out the watermark / the AI watermark. */
    @JvmField var isRemoveWatermarkOnce: Boolean = false
    @JvmField var isRemoveAiWatermarkOnce: Boolean = false

    /** The analytics name of a template category: its CategoryType in lower case, else "unknow". */
    @JvmStatic
    fun getCategoryName(category: Int): String =
        CategoryType.values().firstOrNull { it.value == category }?.name?.lowercase() ?: "unknow"

    /**
     * The folder that the AI jobs download their results into: "AiResult" in the app's external
     * pictures folder (internal files when there is no external storage); made first when [mkdirs].
     */
    @JvmStatic
    fun getSaveDir(context: Context, mkdirs: Boolean): String {
        val base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val dir = File(base, "AiResult")
        if (mkdirs) dir.mkdirs()
        return dir.absolutePath
    }

    /** The folder of the pictures that the cloud style step (PreCloudEffect) saves: "pre_cloud_effect" in the cache. */
    @JvmStatic
    fun getPreCloudEffectCachePath(context: Context): String = File(context.cacheDir, "pre_cloud_effect").absolutePath

    /**
     * Where a clip of a video (from [start], [duration] ms) is written: "mv_clip" in the cache, one
     * file per start and length; empty without a context.
     */
    @JvmStatic
    fun getMvClipPath(context: Context?, start: Long, duration: Int): String {
        val dir = File(context?.cacheDir ?: return "", "mv_clip").apply { mkdirs() }
        return File(dir, "clip_${start}_$duration.mp4").absolutePath
    }
}
