/*
 * Glide-based loading of template covers, animated WebP and short videos into ImageViews, plus
 * watermark geometry, RecyclerView offset decorations and small view helpers. loadTemplateMedia
 * checks the context and then dispatches on play type: types 0 and 1 go to loadTemplateImage, and
 * type 3 starts a short-video request into ShortVideoViewTarget. loadTemplateImage can keep the
 * picture currently shown as the placeholder. It copies that bitmap into a
 * RecycleSafeBitmapDrawable, passes it through drawableOptions, and recycles it when the new load
 * finishes. The URL stored in the R.id.tag_image_url view tag lets a repeated load of the same
 * animated WebP restart it instead of fetching again.
 */
package com.cydelor.base.engine

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.cydelor.base.AppPreferences
import com.cydelor.base.R
import com.cydelor.base.WatermarkManager
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.glide.CustomGlideModule
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import com.cydelor.faceanimtool.encoder.WatermarkParam

import app.device.DeviceLevel
import app.device.DeviceUtil2

import com.bumptech.glide.request.target.Target

import shortvideo.ShortVideoViewTarget

import app.core.ShortVideoDrawable

import kotlin.math.roundToInt

fun ImageView.placeholderOptions(@DrawableRes placeHolderViewId: Int): RequestOptions {
    // the device level is only queried here, the options do not depend on it
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !DeviceLevel.is32BitAbi()) {
        DeviceUtil2.getDeviceLevel(AppContext.get().applicationContext)
    }
    // A placeHolderViewId of -1 means no placeholder. Both variants skip the memory cache and keep
    // only the original source data on disk.
    return if (placeHolderViewId == -1) RequestOptions().skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.DATA) else RequestOptions().placeholder(placeHolderViewId).skipMemoryCache(true).diskCacheStrategy(
        DiskCacheStrategy.DATA)
}

fun ImageView.drawableOptions(drawable: Drawable?): RequestOptions {
    // the device level is only queried here, the options do not depend on it
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceLevel.is32BitAbi()) {
        DeviceUtil2.getDeviceLevel(AppContext.get().applicationContext)
    }
    // A null drawable gives the same options with no placeholder. loadTemplateImage passes its
    // copied old frame here, so the previous picture stays visible while the new one loads.
    return if (drawable == null) RequestOptions().skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.DATA) else RequestOptions().placeholder(drawable).skipMemoryCache(true).diskCacheStrategy(
        DiskCacheStrategy.DATA)
}

/*
 * Resize the watermark first, then adjust the watermark position
 */
fun createWatermarkParam(context: Context, srcSize: Rect): WatermarkParam? {
    var offsetX: Int
    val offsetY: Int
    // watermark size
    var wmSize = 0
    // Each watermark is on only when its switch is enabled and has not been suppressed for a
    // single save through the Const flags.
    val isWaterMarkEnabled =
        WatermarkManager.getInstance().isWatermarkEnabled(context) && !Const.isRemoveWatermarkOnce
    val isAiWatermarkEnabled = AppPreferences.isAiWatermark && !Const.isRemoveAiWatermarkOnce
    // normal watermark, AI watermark, or both combined
    if (isWaterMarkEnabled || isAiWatermarkEnabled) {
        val options = BitmapFactory.Options()
        // Only the bounds are decoded, not the pixels, and density scaling is off, so outWidth and
        // outHeight are the resource's own pixel size.
        options.inJustDecodeBounds = true
        options.inScaled = false
        var iconResId: Int
        var iconName: String
        var iconSize = context.resources.getDimensionPixelSize(R.dimen.common_unit_52)
        // With only the normal watermark, the icon is save_watermark_icon at height
        // common_unit_52. With only the AI watermark, it is ic_save_ai_watermark. With both, the
        // combined ic_ai_watermark is used at the smaller common_unit_36 height.
        if (!isAiWatermarkEnabled) {
            iconResId = R.drawable.save_watermark_icon
        } else if (!isWaterMarkEnabled) {
            iconResId = R.drawable.ic_save_ai_watermark
        } else {
            iconSize = context.resources.getDimensionPixelSize(R.dimen.common_unit_36)
            iconResId = R.drawable.ic_ai_watermark
        }

        BitmapFactory.decodeResource(context.resources, iconResId, options)
        // Icon width scaled to iconSize height, keeping the aspect ratio. For example, a 200x100
        // bitmap with iconSize 52 gives a width of 104.
        wmSize = (options.outWidth.toFloat() / options.outHeight * iconSize).roundToInt()
        val displayWidth: Int = LayoutUtil.getScreenWidth()
        // Height of the source when it is fitted to screen width. For example, a 1080x1920 source
        // on a 720-wide screen gives 1280. If that exceeds a 1200-high screen, the frame is fitted
        // to height instead, and maxWidth becomes 1080/1920*1200 = 675.
        val displayHeight =
            (srcSize.height().toFloat() / srcSize.width() * displayWidth).roundToInt()
        var maxHeight = displayHeight
        var maxWidth = displayWidth
        if (displayHeight > LayoutUtil.getScreenHeight()) {
            maxHeight = LayoutUtil.getScreenHeight()
            maxWidth = (srcSize.width().toFloat() / srcSize.height() * maxHeight).roundToInt()
        }
        // Since left = maxWidth - offsetX - wmSize, a plain margin here right-aligns the icon when
        // there is no navigation bar. With a navigation bar, this value makes left equal the
        // margin, so the icon sits at the left.
        offsetX = if (!LayoutUtil.hasNavigationBar(context.applicationContext)) {
            context.resources.getDimensionPixelSize(R.dimen.common_unit_12)
        } else {
            maxWidth - context.resources.getDimensionPixelSize(R.dimen.common_unit_12) - wmSize
        }
        offsetY = context.resources.getDimensionPixelSize(R.dimen.common_unit_8)
        // The identifier is the resource entry name of the icon chosen above, so the two if-chains
        // must stay in step.
        if (!isAiWatermarkEnabled) {
            iconName = "save_watermark_icon"
        } else if (!isWaterMarkEnabled) {
            iconName = "ic_save_ai_watermark"
        } else {
            iconName = "ic_ai_watermark"
        }
        val wm = WatermarkParam()
        wm.setIdentifier(iconName)
        val left = maxWidth - offsetX - wmSize
        val top = offsetY
        // Passes the icon position, its width and height, and the fitted frame size maxWidth x
        // maxHeight.
        wm.setRectInfo(left, top, wmSize, iconSize, maxWidth, maxHeight)
        return wm
    }
    // Returned when neither watermark applies.
    return null
}

inline fun RecyclerView.createOffsetDecoration(
    crossinline offsets: (outRect: Rect, itemPosition: Int) -> Unit,
): RecyclerView.ItemDecoration {
    return object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Can be RecyclerView.NO_POSITION (-1) for a view that is being removed, so the lambda
            // must tolerate -1.
            val itemPosition = parent.getChildAdapterPosition(view)
            offsets(outRect, itemPosition)
        }
    }
}

inline fun RecyclerView.createEdgeOffsetDecoration(
    crossinline offsets: (outRect: Rect, isFirst: Boolean, isLast: Boolean) -> Unit,
): RecyclerView.ItemDecoration {
    return object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Without an adapter, offsets stay as the base class set them and the lambda is not
            // called.
            val adapter = parent.adapter ?: return
            val itemPosition = parent.getChildAdapterPosition(view)
            // With a single item, both flags are true.
            offsets(outRect, itemPosition == 0, itemPosition == adapter.itemCount - 1)
        }
    }
}

fun Context.getVersionCode(): Int {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        // Returned when the package lookup throws NameNotFoundException.
        0
    }
}

val Context.isContextDestroyed: Boolean
    get() {
        // Only Activity and Application count as live; other wrappers follow their base context.
        // Every other Context reports destroyed, which makes the loaders below return early.
        return when (this) {
            is Activity -> isFinishing || isDestroyed
            is Application -> false
            is ContextWrapper -> baseContext?.isContextDestroyed ?: true
            else -> true
        }
    }

val Activity.isActivityDestroyed: Boolean
    get() = isFinishing || isDestroyed

fun ImageView.loadTemplateMedia(
    url: String?,
    @DrawableRes placeHolderId: Int,
    playType: Int = 0,
    template: TemplateItem,
    tracker: TemplateShowTracker?,
    listener: RequestListener<ShortVideoDrawable>? = null,
    defaultPlayWebpAnim: Boolean = true,
) {
    // A null URL or a finishing or destroyed host loads nothing and leaves the current drawable in
    // place.
    if (url == null) return
    if (context.isContextDestroyed) return
    // Play types other than 0, 1 and 3 do nothing.
    when (playType) {
        0, 1 -> loadTemplateImage(url, placeHolderId, playType, template, tracker, defaultPlayWebpAnim)
        3 -> {
            // only reload when the current short video drawable asks for it
            val reload = (drawable as? ShortVideoDrawable)?.shouldReload() ?: true
            Logger.error("ShortVideo", "loadVideo ret:$reload drawable:" +
                    if (drawable is ShortVideoDrawable) "ShortVideoDrawable" else "nullDrawable")
            if (reload) {
                // Short-video options come first, and then the placeholder options with a 30000 ms
                // timeout. The caller's listener may be null.
                Glide.with(this)
                    .`as`(ShortVideoDrawable::class.java)
                    .apply(CustomGlideModule.shortVideoOptions())
                    .load(url)
                    .apply(placeholderOptions(placeHolderId).timeout(30000))
                    .listener(listener)
                    .into(ShortVideoViewTarget(this))
            }
        }
    }
}

@SuppressLint("ClickableViewAccessibility")
fun View.applyPressScale(opacity: Float = 0.5f, size: Float = 1f): View {
    setOnTouchListener { v, event ->
        handlePressScale(size, opacity, v, event)
    }
    return this
}

private fun handlePressScale(pressScale: Float, pressAlpha: Float, v: View, event: MotionEvent): Boolean {
    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            v.animate().scaleX(pressScale).scaleY(pressScale).alpha(pressAlpha).setDuration(50)
                .start()
        }

        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(50).start()
        }
    }
    // Not consuming the event lets click and long-press handling on the view still run.
    return false
}

fun recycleBitmap(drawable: BitmapDrawable?) {
    // Null drawables and already-recycled bitmaps are skipped, so calling this twice is harmless.
    if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
        drawable.bitmap.recycle()
    }
}

fun ImageView.loadTemplateImage(
    coverUrl: String?,
    @DrawableRes placeHolderId: Int,
    playType: Int = 0,
    template: TemplateItem,
    tracker: TemplateShowTracker?,
    defaultPlayWebpAnim: Boolean = true,
    crossFadeDuration: Int = 3,
    placeHolderDrawable: BitmapDrawable? = null,
) {
    if (context.isContextDestroyed) return
    // An explicit placeHolderDrawable wins. With animation off, no old frame is kept. Otherwise, a
    // mutable ARGB_8888 copy of the shown bitmap becomes the placeholder, so the placeholder does
    // not share the bitmap held by the view's current request.
    val oldDrawable: BitmapDrawable? = when {
        placeHolderDrawable != null -> placeHolderDrawable
        !defaultPlayWebpAnim -> null
        else -> {
            val oldBmp = (drawable as? BitmapDrawable)?.bitmap
            val copy = if (oldBmp == null || oldBmp.isRecycled) {
                null
            } else {
                oldBmp.copy(Bitmap.Config.ARGB_8888, true)
            }
            // The copy is wrapped so it draws nothing after recycleBitmap frees it while it is
            // still displayed.
            copy?.let { RecycleSafeBitmapDrawable(it) } ?: run {
                // same url already shown: resume the animation instead of loading again
                val preDrawable = drawable as? WebpDrawable
                if (preDrawable != null && getTag(R.id.tag_image_url) == coverUrl) {
                    Logger.error("homePage", "webDrawable same tag return $coverUrl")
                    preDrawable.start()
                    if (!preDrawable.isVisible) {
                        preDrawable.setVisible(true, false)
                    }
                    return
                }
                // Neither a bitmap nor a matching WebP: fall back to the resource placeholder.
                null
            }
        }
    }
    // Set before loading, so the next call with the same URL takes the same-tag early return.
    setTag(R.id.tag_image_url, coverUrl)
    val requestManager = Glide.with(context)
    // With animation on, the request keeps the full Drawable, so WebpDrawable animation survives.
    // With it off, asBitmap yields a static frame.
    val requestBuilder = if (defaultPlayWebpAnim) {
        requestManager
            .asDrawable()
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // The template is tracked as shown only once a resource is ready, in both
                    // branches.
                    tracker?.trackShow(template)
                    Logger.error("homePage", "onResourceReady $coverUrl \n" +
                            "defaultPlayWebpAnim:$defaultPlayWebpAnim drawable:$resource")
                    // The placeholder copy is freed once the new picture is ready. Returning false
                    // lets Glide put the resource on the view as usual.
                    recycleBitmap(oldDrawable)
                    if (defaultPlayWebpAnim) {
                        val webpDrawable = if (resource is WebpDrawable) resource else null
                        webpDrawable?.start()
                    } else {
                        val webpDrawable = if (resource is WebpDrawable) resource else null
                        webpDrawable?.stop()
                    }
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    Logger.error("homePage", "onLoadFailed $coverUrl \n" +
                            "defaultPlayWebpAnim:$defaultPlayWebpAnim")
                    // The placeholder is freed on failure too. A RecycleSafeBitmapDrawable still
                    // on screen then just draws nothing.
                    recycleBitmap(oldDrawable)
                    return false
                }
            })
    } else {
        requestManager
            .asBitmap()
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    tracker?.trackShow(template)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean,
                ): Boolean {
                    return false
                }
            })
    }
    requestBuilder
        .load(coverUrl)
        .apply(
            if (oldDrawable == null || oldDrawable.bitmap.isRecycled) placeholderOptions(
                placeHolderId)
            else drawableOptions(oldDrawable)
        )
        .into(this)
}

fun ImageView.stopWebpAnim() {
    if (drawable != null) {
        // Drawables other than WebpDrawable are left untouched.
        val webpDrawable = if (drawable is WebpDrawable) drawable as WebpDrawable else null
        webpDrawable?.stop()
    }
}

fun ImageView.loadWebpAndPlay(coverUrl: String?, @DrawableRes placeHolderId: Int) {
    if (coverUrl == null) return;
    // Unlike loadTemplateImage, this uses Glide's default caching and the view's context. It
    // starts the animation only when the result is a WebpDrawable.
    Glide.with(context).load(coverUrl)
        .placeholder(placeHolderId)
        .listener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                val webpDrawable = if (resource is WebpDrawable) resource else null
                webpDrawable?.start()
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                return false
            }
        }).into(this)
}

fun Int.withAlpha(opacity: Float): Int {
    // Replaces the alpha channel and keeps RGB. For example, an opacity of 0.5 gives 127.5, which
    // rounds to 128.
    return Color.argb((opacity * 255).roundToInt(), Color.red(this), Color.green(this), Color.blue(this))
}
