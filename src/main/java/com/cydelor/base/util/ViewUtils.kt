/*
 * Extension helpers for image views, contexts, strings and activities. loadImage first asks
 * isInvalidContext whether loading may proceed, then takes placeholder and sizing from
 * buildRequestOptions and hands the request to Glide. For static and animated images a show is
 * reported to the tracker when a resource arrives; type 3 loads a ShortVideoDrawable through its
 * own target. startAnimation and stopAnimation act on whichever ShortVideoDrawable or WebpDrawable
 * the view currently holds, and the remaining helpers parse strings with fallbacks, build a
 * hashtag and pick the transition API by platform level.
 */
package com.cydelor.base.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.base.R
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.glide.CustomGlideModule
import app.core.ShortVideoDrawable
import com.cydelor.common.utils.Logger
import shortvideo.ShortVideoViewTarget
import java.util.Locale

fun ImageView.buildRequestOptions(
    placeHolderViewId: Int
): RequestOptions {
    // A placeholder id of -1 means none. Both branches skip the memory cache, store only source
    // data on disk and size to the view's width and height at call time, so the result depends on
    // whether layout has already run.
    return if (placeHolderViewId == -1) {
        RequestOptions().skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .override(width, height)
    } else {
        RequestOptions()
            .placeholder(placeHolderViewId)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .override(width, height)
    }
}

// loadImage的type取值: 0-加载图片，1-加载图片动画，3-加载视频
/**
 * 判断Context是否无效
 */
fun Context.isInvalidContext(): Boolean {
    // Only a live Activity or the Application counts as valid; a wrapper is judged by the Context
    // it wraps, and any other Context is treated as invalid and suppresses loading.
    return if (this is Activity) {
        // Activity is checked first because it is itself a ContextWrapper; a finishing or
        // destroyed one is invalid.
        isFinishing || isDestroyed
    } else if (this is ContextWrapper && this !is Application) {
        // Application is kept out of unwrapping so it reaches the last branch; a wrapper with a
        // null base counts as invalid.
        baseContext?.isInvalidContext() ?: true
    } else {
        this !is Application
    }
}

fun Activity.isActivityDestroyed(): Boolean {
    return isFinishing || isDestroyed
}

/**
 * Load image/image animation/video icon by ImageView
 *
 * @param url [String?] image or video url
 * @param placeHolderViewId [Int] placeholder id, -1 for none
 * @param type [Int] type
 * @param template [TemplateItem] template reported to the tracker once the image is ready
 * @param tracker [TemplateShowTracker]
 * @param listener [RequestListener<ShortVideoDrawable>?] used when loading a video
 */
fun ImageView.loadImage(
    url: String?,
    placeHolderViewId: Int,
    type: Int = 0,
    template: TemplateItem,
    tracker: TemplateShowTracker,
    listener: RequestListener<ShortVideoDrawable>? = null
) {
    // A null url is ignored: the view keeps its current drawable and the listener is never called.
    if (url == null) return

    val context = context
    
    // Context无效时不加载
    if (context.isInvalidContext()) {
        return
    }

    // Types other than 0, 1 and 3 match no branch and load nothing.
    when (type) {
        1, 0 -> {
            // The later apply(buildRequestOptions(...)) also sets a disk cache strategy, DATA, and
            // that later value replaces AUTOMATIC for this request.
            Glide.with(context).load(url).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(this.buildRequestOptions(placeHolderViewId))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide continue its normal failure handling on the
                        // view, and no show is tracked.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Runs on every successful delivery, so reloading the view tracks the same
                        // template again; returning false still lets Glide set the drawable.
                        tracker.trackShow(template)
                        return false
                    }

                })
                .into(this)
                .also {
                    if (type == 1) {
                        // into() returns before an asynchronous load finishes, so this starts
                        // whatever drawable the view holds at that moment, not necessarily the
                        // requested one.
                        startAnimation()
                    }
                }

        }

        3 -> {
            // Reload defaults to true, so a view not already showing a ShortVideoDrawable always
            // starts a load; an existing one decides through shouldReload.
            var ret = true
            if (drawable is ShortVideoDrawable) {
                ret = (drawable as ShortVideoDrawable).shouldReload()
            }
            val state = if (drawable is ShortVideoDrawable) {
                "ShortVideoDrawable"
            } else {
                "nullDrawable"
            }
            Logger.error("ShortVideo", "loadVideo ret:$ret drawable:$state")

            if (ret) {
                // Binds the request to the view rather than its context, adds the shared
                // short-video options and a 30000 ms timeout, and passes the listener, which may
                // be null.
                Glide.with(this)
                    .`as`(ShortVideoDrawable::class.java)
                    .apply(CustomGlideModule.shortVideoOptions())
                    .load(url)
                    .apply(buildRequestOptions(placeHolderViewId).timeout(30000))
                    .listener(listener)
                    .into(ShortVideoViewTarget(this))
            }
        }
    }
}

fun String?.toDoubleOrDefault(defaultValue: Double): Double {
    return try {
        // Null returns the default without parsing, and a format error is caught: "2.5" gives 2.5,
        // "abc" gives defaultValue.
        this?.toDouble() ?: defaultValue
    } catch (e: Exception) {
        defaultValue
    }
}

fun String?.toIntOrDefault(defaultValue: Int = 0): Int {
    return try {
        // For example "12" gives 12, while "1.5" or "" fail to parse and give the default, which
        // is 0 unless another is passed.
        this?.toInt() ?: defaultValue
    } catch (e: Exception) {
        defaultValue
    }
}

fun Context.getHashtag():String{
    // For example a resource value "my.app.Lite" becomes "my.app", then "myapp", then "Myapp",
    // giving "#Myapp #Myappapp"; only the first character is title-cased, using the default
    // locale.
    val appName = resources
        .getString(R.string.app_name_x)
        .removeSuffix(".Lite")
        .replace(".", "")
        .replaceFirstChar {
            it.titlecase(Locale.getDefault())
        }
    return "#${appName} #${appName}app"
}

/**
 * Start the animation of the current drawable.
 */
fun ImageView.startAnimation() {
    // Drawables of any other type, such as a plain bitmap, are left alone.
    if (drawable != null) {
        if (drawable is ShortVideoDrawable) {
            (drawable as ShortVideoDrawable).start()
        } else if (drawable is WebpDrawable) {
            (drawable as WebpDrawable).start()
        }
    }
}

/**
 * Stop animation.
 */
fun ImageView.stopAnimation() {
    if (drawable != null) {
        if (drawable is ShortVideoDrawable) {
            (drawable as ShortVideoDrawable).stop()
        } else if (drawable is WebpDrawable) {
            (drawable as WebpDrawable).stop()
        }
    }
}

fun Activity.overrideOpenTransition(enterAnim: Int, exitAnim: Int) {
    // API 33 and below use overridePendingTransition; from API 34 onward
    // overrideActivityTransition registers the animation for the open transition type.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
        overridePendingTransition(enterAnim, exitAnim)
    } else {
        this.overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_OPEN,
            enterAnim,
            exitAnim,
        )
    }
}

fun Activity.overrideCloseTransition(enterAnim: Int, exitAnim: Int) {
    // Same split as overrideOpenTransition, but from API 34 onward it registers the close
    // transition type.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
        overridePendingTransition(enterAnim, exitAnim)
    } else {
        this.overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            enterAnim,
            exitAnim,
        )
    }
}
