/*
 * Implements the sticker interface without stickers: createSticker, restoreSticker and copySticker
 * return null, so this class never yields a view to pass on to addSticker or removeSticker, and
 * those two leave the container untouched. Border and option settings are not stored, so later
 * calls see nothing of them.
 */
package noop.component

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.component.sticker.IStickerComponent
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.sticker.IStickerView

/**
 * 贴纸组件 No-Op 实现
 */
class NoOpStickerComponent : IStickerComponent {

    override fun enableFullScreenGesture(enable: Boolean) { }

    override fun createSticker(context: Context): IStickerView? = null

    override fun restoreSticker(container: ViewGroup, config: IStickerConfig): IStickerView? = null

    /**
     * Null for every time and output size; no frame is rendered.
     */
    override fun drawFrame(stickerView: IStickerView, time: Long, outputWidth: Int, outputHeight: Int): Bitmap? = null

    override fun addSticker(container: ViewGroup, stickerView: IStickerView) { }

    override fun removeSticker(container: ViewGroup, stickerView: IStickerView) { }

    override fun copySticker(container: ViewGroup, stickerView: IStickerView): IStickerView? = null

    override fun setStickerBorderColor(color: Int) { }

    override fun setStickerBorderIcon(resId: Int, size: Int, margin: Int, position: Int) { }

    override fun setStickerBorderWidth(width: Int) { }

    override fun enableScaleOption(enable: Boolean) { }

    override fun enableCopyOption(enable: Boolean) { }

    override fun enableDeleteOption(enable: Boolean) { }
}
