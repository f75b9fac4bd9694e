/*
 * Extensions on StaticElement that JPEG-compress its effect or target image at quality 85, with a
 * maximum size derived from the static edit component's layer count, and that build a video
 * thumbnail from the effect path. Both compress helpers store the result in localImageEffectPath.
 * They return false, leaving the field unchanged, when the source path is null or compression
 * yields null or an empty string.
 */
package com.cydelor.edit

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.other.BitmapCompressTool
import com.cydelor.base.other.VideoThumbUtils
import com.calnonex.component.base.ComponentFactory

/**
 * 把压缩结果存在localImageEffectPath
 */
fun StaticElement.compressEffectImage(context: Context): Boolean {
    // A null effect path returns false before compressing; the !! throws if the static edit
    // component is null.
    val localImageEffectStr = BitmapCompressTool.compress(
        localImageEffectPath ?: return false,
        Bitmap.CompressFormat.JPEG,
        85,
        BitmapCompressTool.getMaxSize(ComponentFactory.getInstance().getStaticEditComponent()!!.layerCount),
        upright = true
    ) ?: ""
    return if (TextUtils.isEmpty(localImageEffectStr)) {
        false
    } else {
        localImageEffectPath = localImageEffectStr
        true
    }
}

/**
 * 把压缩结果存在localImageEffectPath
 */
fun StaticElement.compressTargetImage(context: Context): Boolean {
    // Reads the target path but, like the effect variant, writes its output to
    // localImageEffectPath.
    val localImageEffectStr = BitmapCompressTool.compress(
        localImageTargetPath ?: return false,
        Bitmap.CompressFormat.JPEG,
        85,
        BitmapCompressTool.getMaxSize(ComponentFactory.getInstance().getStaticEditComponent()!!.layerCount),
        upright = true
    ) ?: ""
    return if (TextUtils.isEmpty(localImageEffectStr)) {
        false
    } else {
        localImageEffectPath = localImageEffectStr
        true
    }
}

/**
 * 由localImageEffectPath生成视频缩略图，存入localVideoThumbPath
 */
fun StaticElement.createVideoThumb(context: Context): String? {
    // The field is overwritten with whatever the generator returns, including null.
    localVideoThumbPath = VideoThumbUtils.generateVideoThumb(context, localImageEffectPath)
    return localVideoThumbPath
}
