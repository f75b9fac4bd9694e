/*
 * Stickers are made by createSticker, or rebuilt from a saved config by restoreSticker (both may
 * return null), then added to or removed from a container. drawFrame renders a sticker at a given
 * time into an output size, and the remaining setters apply border and option settings.
 */
package com.calnonex.component.base.component.sticker

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

/** The sticker engine's component: makes, restores and draws the stickers put over a video. */
interface IStickerComponent {
    fun enableFullScreenGesture(enable: Boolean)
    fun createSticker(context: Context): IStickerView?
    fun restoreSticker(container: ViewGroup, config: IStickerConfig): IStickerView?
    fun drawFrame(stickerView: IStickerView, time: Long, outputWidth: Int, outputHeight: Int): Bitmap?
    fun addSticker(container: ViewGroup, stickerView: IStickerView)
    fun removeSticker(container: ViewGroup, stickerView: IStickerView)
    /**
     * Takes the container as well as the sticker, and may return null instead of a copy.
     */
    fun copySticker(container: ViewGroup, stickerView: IStickerView): IStickerView?
    fun setStickerBorderColor(color: Int)
    fun setStickerBorderIcon(resId: Int, size: Int, margin: Int, position: Int)
    fun setStickerBorderWidth(width: Int)
    fun enableScaleOption(enable: Boolean)
    fun enableCopyOption(enable: Boolean)
    fun enableDeleteOption(enable: Boolean)
}
